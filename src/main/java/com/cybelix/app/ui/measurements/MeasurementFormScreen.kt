/*
 * Edits one measurement as text fields, filled from the stored measurement when an id is given,
 * and saves it through the measurement repository under the route's childId. Numbers stay strings
 * while being edited. On save, each non-blank one must pass parseDecimal: the first failure shows
 * an error and nothing is saved. Otherwise the fields are parsed again in a coroutine and onDone
 * runs after the save returns.
 */
package com.cybelix.app.ui.measurements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.cybelix.app.CybeLixApp
import com.cybelix.app.ui.common.DateField
import com.cybelix.app.ui.theme.appTopBarColors
import java.time.LocalDate
import kotlinx.coroutines.launch

/**
 * Adds a measurement when measurementId is null, otherwise edits it. Empty values stay absent; a
 * decimal comma or point is accepted; any other text is refused and nothing is saved.
 */
@Composable
fun MeasurementFormScreen(app: CybeLixApp, childId: String, measurementId: String?, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Defaults to today in the device's zone; the load below replaces it when editing.
    var date by remember { mutableStateOf(LocalDate.now()) }
    var weight by remember { mutableStateOf("") }
    var height by remember { mutableStateOf("") }
    var headCircumference by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    // Message for the last refused field; nothing resets it, so it stays shown until the screen
    // closes.
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on measurementId; a null id or a missing row leaves the defaults.
    LaunchedEffect(measurementId) {
        val measurement = measurementId?.let { app.measurementRepository.getById(it) } ?: return@LaunchedEffect
        date = LocalDate.ofEpochDay(measurement.dateEpochDay)
        // Stored values come back through Double.toString, so 3.5 shows as 3.5 and 12 as 12.0; an
        // absent one becomes an empty field.
        weight = measurement.weightKg?.toString().orEmpty()
        height = measurement.heightCm?.toString().orEmpty()
        headCircumference = measurement.headCircumferenceCm?.toString().orEmpty()
        note = measurement.note.orEmpty()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (measurementId == null) "Nouvelle mesure" else "Modifier la mesure") },
                navigationIcon = {
                    IconButton(onClick = onDone) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour") }
                },
                colors = appTopBarColors(),
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            DateField(label = "Date", date = date, onDateChange = { date = it }, modifier = Modifier.fillMaxWidth())
            NumberField("Poids (kg)", weight) { weight = it }
            NumberField("Taille (cm)", height) { height = it }
            NumberField("Périmètre crânien (cm)", headCircumference) { headCircumference = it }
            OutlinedTextField(
                value = note,
                onValueChange = { note = it },
                label = { Text("Note") },
                modifier = Modifier.fillMaxWidth(),
            )
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // Blank fields pass the check and are saved as null, since parseDecimal of blank text
            // is null. Example: the weight abc shows "Valeur invalide pour Poids : abc" and
            // returns without launching the save.
            Button(
                onClick = {
                    val fields = listOf("Poids" to weight, "Taille" to height, "Périmètre crânien" to headCircumference)
                    val invalid = fields.firstOrNull { (_, text) -> text.isNotBlank() && parseDecimal(text) == null }
                    if (invalid != null) {
                        error = "Valeur invalide pour ${invalid.first} : ${invalid.second}"
                        return@Button
                    }
                    scope.launch {
                        // Each field is parsed again; the check above already refused every
                        // non-blank text that fails. The note is trimmed, and an empty one is
                        // saved as null.
                        app.measurementRepository.saveMeasurement(
                            id = measurementId,
                            childId = childId,
                            date = date,
                            weightKg = parseDecimal(weight),
                            heightCm = parseDecimal(height),
                            headCircumferenceCm = parseDecimal(headCircumference),
                            note = note.trim().ifEmpty { null },
                        )
                        // Runs only after saveMeasurement returns; if it throws, the form stays
                        // open.
                        onDone()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Enregistrer") }
        }
    }
}

/**
 * The decimal keyboard is only a hint: any text can still be typed, which is why the save button
 * validates.
 */
@Composable
private fun NumberField(label: String, value: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * Trims the text and turns a decimal comma into a point before parsing: " 3,5 " gives 3.5, 1e3
 * gives 1000.0, an empty string gives null, and 1.234,5 becomes 1.234.5 and gives null.
 */
private fun parseDecimal(text: String): Double? = text.trim().replace(',', '.').toDoubleOrNull()
