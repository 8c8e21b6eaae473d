/*
 * Holds a child's name, sex and birth date as local state, fills them from the stored child when
 * an id is given, and saves them through the child repository before calling onDone. The fields
 * start empty, on boy and on today; the load overwrites them when it returns, including anything
 * typed before then.
 */
package com.cybelix.app.ui.children

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cybelix.app.CybeLixApp
import com.cybelix.app.data.local.Sex
import com.cybelix.app.ui.common.DateField
import com.cybelix.app.ui.theme.appTopBarColors
import java.time.LocalDate
import kotlinx.coroutines.launch

/** Adds a child when childId is null, otherwise edits that child. A blank name can't be saved. */
@Composable
fun ChildFormScreen(app: CybeLixApp, childId: String?, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Plain remember, so typed values are lost if this composition is recreated.
    var name by remember { mutableStateOf("") }
    var sex by remember { mutableStateOf(Sex.BOY) }
    var birthDate by remember { mutableStateOf(LocalDate.now()) }

    // Keyed on childId, so a new id reloads; no id, or an id with no stored child, leaves the
    // defaults in place.
    LaunchedEffect(childId) {
        val child = childId?.let { app.childRepository.getById(it) } ?: return@LaunchedEffect
        name = child.name
        sex = child.sex
        // Converts the stored epoch-day count back to a LocalDate.
        birthDate = LocalDate.ofEpochDay(child.birthDateEpochDay)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (childId == null) "Nouvel enfant" else "Modifier l'enfant") },
                navigationIcon = {
                    IconButton(onClick = onDone) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour") }
                },
                colors = appTopBarColors(),
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                label = { Text("Prénom") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each chip sets sex to its own value, so the two act as a single choice.
                FilterChip(selected = sex == Sex.BOY, onClick = { sex = Sex.BOY }, label = { Text("Garçon") })
                FilterChip(selected = sex == Sex.GIRL, onClick = { sex = Sex.GIRL }, label = { Text("Fille") })
            }
            DateField(
                label = "Date de naissance",
                date = birthDate,
                onDateChange = { birthDate = it },
                modifier = Modifier.fillMaxWidth(),
            )
            // Disabled while the name is blank, so a name of only spaces never reaches saveChild.
            Button(
                onClick = {
                    scope.launch {
                        // The name is trimmed first, so " abc " is saved as abc; a null id asks
                        // for a new child. onDone runs only after saveChild returns; if it throws,
                        // the form stays open.
                        app.childRepository.saveChild(id = childId, name = name.trim(), sex = sex, birthDate = birthDate)
                        onDone()
                    }
                },
                enabled = name.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Enregistrer") }
        }
    }
}
