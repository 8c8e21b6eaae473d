/*
 * Shows the home screen: a top bar with an account menu for theme, about, and sign-in or sign-out,
 * a sync status banner, and a lazily built list of colored child cards. Children and the saved
 * theme come from flows turned into Compose state with collectAsState. A sync runs once when the
 * screen enters composition if an account is connected, and again after a successful sign-in, with
 * isSyncing set around it so the banner can show progress. Dialog visibility and sign-in status
 * live in remembered MutableState owned by ChildListScreen, and the helper composables receive
 * them only as plain values.
 */
package com.cybelix.app.ui.children

import android.app.Activity
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import com.cybelix.app.CybeLixApp
import com.cybelix.app.auth.AuthManager
import com.cybelix.app.data.local.ChildEntity
import com.cybelix.app.data.local.Sex
import com.cybelix.app.ui.settings.AboutDialog
import com.cybelix.app.ui.settings.ThemeMode
import com.cybelix.app.ui.theme.appTopBarColors
import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

/**
 * Dot colors for AccountStatusBanner: pending while a sync runs, ok when signed in, and local when
 * no account is connected.
 */
private val SyncOkColor      = Color(0xFF4CAF7D)
private val SyncLocalColor   = Color(0xFF9AA0A6)
private val SyncPendingColor = Color(0xFFD9A441)

/**
 * Card palettes come in pairs of container color and ink (content) color, one pair for a light
 * surface and one for a dark surface; ChildCard chooses between them.
 */
private val BoyCardColorLight  = Color(0xFFDEEBFA)
private val BoyCardInkLight    = Color(0xFF2A5C86)
private val BoyCardColorDark   = Color(0xFF1E2E3E)
private val BoyCardInkDark     = Color(0xFF8FC1FF)

private val GirlCardColorLight = Color(0xFFFBE1EC)
private val GirlCardInkLight   = Color(0xFF9C3F63)
private val GirlCardColorDark  = Color(0xFF332631)
private val GirlCardInkDark    = Color(0xFFFFA9C6)

/**
 * Owns all the screen's state; the floating button calls onAddChild, and tapping a card passes
 * that child's id to onOpenChild.
 */
@Composable
fun ChildListScreen(
    app: CybeLixApp,
    onAddChild: () -> Unit,
    onOpenChild: (String) -> Unit
) {
    val context = LocalContext.current
    // The AuthManager is remembered so every recomposition uses the same instance. Sign-in status
    // is copied into state once here, and the menu and banner read this copy, so each sign-in and
    // sign-out path below must update isSignedIn itself.
    val authManager = remember { AuthManager(context) }
    val scope = rememberCoroutineScope()
    val isSignedIn = remember { mutableStateOf(authManager.isSignedIn()) }
    val isSyncing = remember { mutableStateOf(false) }
    val showAccountMenu = remember { mutableStateOf(false) }
    val showSignOutDialog = remember { mutableStateOf(false) }
    val showAboutDialog = remember { mutableStateOf(false) }
    // With an empty initial list, the empty-state prompt shows until the repository's flow first
    // emits.
    val children by app.childRepository.observeChildren().collectAsState(initial = emptyList())
    val savedThemeMode by app.themePreferenceManager.themeMode.collectAsState()

    // Sync once on entry when an account is connected
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs this block once each time the screen enters composition.
        // runCatching swallows any sync failure, so isSyncing always returns to false and the
        // banner stops showing the pending state.
        if (authManager.isSignedIn()) {
            isSyncing.value = true
            runCatching { app.syncCoordinator.sync() }
            isSyncing.value = false
        }
    }

    // The result is handled inside a coroutine from the screen's scope, so sign-in handling and
    // the sync that follows run outside the result callback itself.
    val signInLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        scope.launch {
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    try {
                        // If this throws, the lines after it are skipped: isSignedIn keeps its old
                        // value, no sync starts, and the long toast shows the exception message,
                        // or the class name when there is no message.
                        authManager.handleSignInResult(result.data)
                        isSignedIn.value = authManager.isSignedIn()
                        isSyncing.value = true
                        // Sync errors are swallowed here too, so the success toast appears even
                        // when this sync fails.
                        runCatching { app.syncCoordinator.sync() }
                        isSyncing.value = false
                        Toast.makeText(
                            context,
                            "Connecté en tant que ${authManager.currentUserEmail}",
                            Toast.LENGTH_SHORT
                        ).show()
                    } catch (ex: Exception) {
                        Toast.makeText(
                            context,
                            "Connexion échouée : ${ex.message ?: ex::class.java.simpleName}",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                // A plain cancel, as when the user backs out of the account picker, is ignored
                // silently; any other result code is reported in a toast.
                Activity.RESULT_CANCELED -> Unit
                else -> Toast.makeText(
                    context,
                    "Connexion annulée (code ${result.resultCode})",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Croissance") },
                actions = {
                    IconButton(onClick = { showAccountMenu.value = true }) {
                        // Reads the photo URL on each recomposition of the actions; a null URL
                        // falls back to the generic account icon.
                        AccountAvatar(authManager.currentUserPhotoUrl)
                    }
                    DropdownMenu(
                        expanded = showAccountMenu.value,
                        onDismissRequest = { showAccountMenu.value = false }
                    ) {
                        // Each theme choice is saved in a coroutine and the menu stays open. The
                        // checkmark moves only once themeMode emits the newly saved value.
                        ThemeModeItem(
                            label = "Système",
                            selected = savedThemeMode == ThemeMode.SYSTEM,
                            onClick = { scope.launch { app.themePreferenceManager.saveThemeMode(ThemeMode.SYSTEM) } }
                        )
                        ThemeModeItem(
                            label = "Clair",
                            selected = savedThemeMode == ThemeMode.LIGHT,
                            onClick = { scope.launch { app.themePreferenceManager.saveThemeMode(ThemeMode.LIGHT) } }
                        )
                        ThemeModeItem(
                            label = "Sombre",
                            selected = savedThemeMode == ThemeMode.DARK,
                            onClick = { scope.launch { app.themePreferenceManager.saveThemeMode(ThemeMode.DARK) } }
                        )
                        HorizontalDivider()
                        DropdownMenuItem(
                            text = { Text("À propos") },
                            onClick = {
                                showAccountMenu.value = false
                                showAboutDialog.value = true
                            }
                        )
                        HorizontalDivider()
                        // Only one account action is offered: sign-out when signed in, Google
                        // sign-in otherwise.
                        if (isSignedIn.value) {
                            DropdownMenuItem(
                                text = { Text("Se déconnecter") },
                                onClick = {
                                    showAccountMenu.value = false
                                    showSignOutDialog.value = true
                                }
                            )
                        } else {
                            DropdownMenuItem(
                                text = { Text("Se connecter avec Google") },
                                onClick = {
                                    showAccountMenu.value = false
                                    signInLauncher.launch(authManager.getSignInIntent())
                                }
                            )
                        }
                    }
                },
                colors = appTopBarColors()
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = onAddChild) { Icon(Icons.Default.Add, contentDescription = null) }
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The banner gets the email straight from authManager, while the sign-in flag comes
            // from screen state.
            AccountStatusBanner(isSignedIn = isSignedIn.value, isSyncing = isSyncing.value, email = authManager.currentUserEmail)
            if (children.isEmpty()) {
                HorizontalDivider()
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Ajoutez un enfant pour commencer le suivi.")
                }
            } else {
                HorizontalDivider()
                Text(
                    "Liste des enfants",
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                    style = MaterialTheme.typography.titleSmall
                )
                LazyColumn(
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Keying by id keeps each card's identity stable when children are added,
                    // removed or reordered.
                    items(children, key = { it.id }) { child ->
                        ChildCard(child, onClick = { onOpenChild(child.id) })
                    }
                }
            }
        }
    }

    if (showAboutDialog.value) {
        AboutDialog(onDismiss = { showAboutDialog.value = false })
    }

    // The confirm button signs out and keeps local data, and the dismiss button signs out and
    // wipes it. Tapping outside the dialog only closes it and leaves the account connected.
    if (showSignOutDialog.value) {
        AlertDialog(
            onDismissRequest = { showSignOutDialog.value = false },
            title = { Text("Se déconnecter ?") },
            text = {
                Text(
                    "Vous pouvez conserver vos données sur cet appareil ou les supprimer. Elles restent sauvegardées dans le cloud et seront restaurées automatiquement à la prochaine connexion."
                )
            },
            // Sign out and keep the local data
            confirmButton = {
                TextButton(onClick = {
                    authManager.signOut()
                    Toast.makeText(context, "Déconnecté.", Toast.LENGTH_SHORT).show()
                    showSignOutDialog.value = false
                    isSignedIn.value = false
                }) { Text("Se déconnecter") }
            },
            // Sign out and wipe the local data
            dismissButton = {
                TextButton(onClick = {
                    authManager.signOut()
                    scope.launch {
                        // The dialog is closed and the status reset before the wipe, and the toast
                        // is shown only after clearAllLocalData returns inside this coroutine.
                        showSignOutDialog.value = false
                        isSignedIn.value = false
                        app.childRepository.clearAllLocalData()
                        Toast.makeText(context, "Déconnecté.", Toast.LENGTH_SHORT).show()
                    }
                }) { Text("Se déconnecter et effacer") }
            }
        )
    }
}

/**
 * With a null URL, only the icon is drawn, using the caller's modifier without a fixed size.
 * Otherwise the image is clipped to a 28dp circle, shows a surfaceVariant circle while loading,
 * shows the account icon if loading fails, and uses Crop so the picture fills the circle.
 */
@Composable
internal fun AccountAvatar(photoUrl: String?, modifier: Modifier = Modifier) {
    if (photoUrl == null) {
        Icon(
            imageVector = Icons.Filled.AccountCircle,
            contentDescription = "Compte Google",
            modifier = modifier
        )
        return
    }

    SubcomposeAsyncImage(
        model = photoUrl,
        contentDescription = "Compte Google",
        modifier = modifier
            .size(28.dp)
            .clip(CircleShape),
        loading = {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surfaceVariant, CircleShape)
            )
        },
        error = {
            Icon(
                imageVector = Icons.Filled.AccountCircle,
                contentDescription = "Compte Google",
                modifier = Modifier.fillMaxSize()
            )
        },
        contentScale = ContentScale.Crop
    )
}

/**
 * When an entry is not selected, a 24dp spacer holds the icon slot, so every theme label lines up
 * whether or not it has the checkmark.
 */
@Composable
internal fun ThemeModeItem(
    label: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    DropdownMenuItem(
        text = { Text(label) },
        onClick = onClick,
        leadingIcon = {
            if (selected) {
                Icon(imageVector = Icons.Filled.Check, contentDescription = null)
            } else {
                Spacer(modifier = Modifier.size(24.dp))
            }
        }
    )
}

/**
 * Syncing takes priority over signed-in: a connected account that is mid-sync shows the pending
 * dot and text, not the cloud-saved label.
 */
@Composable
private fun AccountStatusBanner(isSignedIn: Boolean, isSyncing: Boolean, email: String?) {
    val (dotColor, label) = when {
        isSyncing -> SyncPendingColor to "Synchronisation en cours…"
        isSignedIn -> SyncOkColor to "Sauvegardé dans le cloud ($email)"
        else -> SyncLocalColor to "Non connecté — données locales uniquement"
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(modifier = Modifier.size(7.dp).clip(CircleShape).background(dotColor))
        Text(
            label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/**
 * Rebuilds the birth date from days since 1970-01-01 and measures the age against today's date on
 * every composition. For example, epoch day 0 gives 01/01/1970.
 */
@Composable
internal fun ChildCard(entity: ChildEntity, onClick: () -> Unit) {
    val birthDate = LocalDate.ofEpochDay(entity.birthDateEpochDay)
    val age = Period.between(birthDate, LocalDate.now())

    // Darkness is judged from the applied surface color rather than the saved theme mode, so a
    // SYSTEM choice follows whatever scheme is actually in use. For example, a surface luminance
    // of 0.1 selects the dark palette.
    val isDark = MaterialTheme.colorScheme.surface.luminance() < 0.5f
    // Only Sex.BOY gets the blue palette; every other value falls through to the pink one, just as
    // the label further down shows "Fille" for anything that is not BOY.
    val (bgColor, textColor) = when {
        entity.sex == Sex.BOY && !isDark -> BoyCardColorLight to BoyCardInkLight
        entity.sex == Sex.BOY            -> BoyCardColorDark  to BoyCardInkDark
        !isDark                          -> GirlCardColorLight to GirlCardInkLight
        else                             -> GirlCardColorDark  to GirlCardInkDark
    }
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = bgColor,
            contentColor   = textColor
        )
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(entity.name, style = MaterialTheme.typography.titleMedium)
            val sexLabel = if (entity.sex == Sex.BOY) "Garçon" else "Fille"
            // The date is formatted as day/month/year with zero padding, so 5 March 2021 prints as
            // "05/03/2021".
            val dateStr  = birthDate.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
            Text(
                "$sexLabel · né(e) le $dateStr · ${formatAge(age)}",
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * Days are ignored, and "an" gets an s only above one year, while "mois" never changes. For
 * example, 2 years 3 months gives "2 ans 3 mois", 1 year 0 months gives "1 an", and a baby under
 * one month gives "0 mois".
 */
private fun formatAge(period: Period): String {
    val y = period.years
    val m = period.months
    return when {
        y > 0 && m > 0 -> "$y an${if (y > 1) "s" else ""} $m mois"
        y > 0 -> "$y an${if (y > 1) "s" else ""}"
        else -> "$m mois"
    }
}
