/*
 * Fills the account dropdown with a theme section of three choices, then an About entry, then
 * either a sign-in or a sign-out entry depending on signedInState. Each theme row compares
 * themeModeState with one ThemeMode to mark itself selected, and a click saves that mode through
 * the app's theme preference manager. The About and sign-out rows close the menu through
 * accountMenuState and then open their dialog through the shared dialog state. The sign-in row
 * closes the menu and launches the sign-in intent.
 */
package com.cybelix.app.ui.children

import android.content.Intent

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.cybelix.app.CybeLixApp
import com.cybelix.app.auth.AuthManager
import com.cybelix.app.ui.settings.ThemeMode

internal class AccountMenuContent(
    private val themeModeState: State<ThemeMode>,
    private val app: CybeLixApp,
    private val accountMenuState: MutableState<Boolean>,
    private val aboutDialogState: MutableState<Boolean>,
    private val signedInState: MutableState<Boolean>,
    private val signOutDialogState: MutableState<Boolean>,
    private val signInLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val authManager: AuthManager
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // Label heading the three theme rows.
        Text(
            text = "Apparence",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            style = MaterialTheme.typography.labelMedium
        )

        // Only one of the three rows is marked selected, since themeModeState holds a single
        // ThemeMode. A new action instance is built on every recomposition.
        ThemeModeItem(
            label = "Système",
            selected = themeModeState.value == ThemeMode.SYSTEM,
            onClick = SetSystemThemeAction(app = app)
        )

        ThemeModeItem(
            label = "Clair",
            selected = themeModeState.value == ThemeMode.LIGHT,
            onClick = SetLightThemeAction(app = app)
        )

        ThemeModeItem(
            label = "Sombre",
            selected = themeModeState.value == ThemeMode.DARK,
            onClick = SetDarkThemeAction(app = app)
        )

        HorizontalDivider()

        // remember keeps the first ShowAboutAction across recompositions. It holds the state
        // objects rather than their values, so it still writes to the current flags.
        DropdownMenuItem(
            text = { Text("À propos") },
            onClick = remember {
                ShowAboutAction(accountMenuState = accountMenuState, aboutDialogState = aboutDialogState)
            }
        )

        // The last item swaps between sign-out and sign-in as signedInState changes, which
        // recomposes this menu.
        if (signedInState.value) {
            DropdownMenuItem(
                text = { Text("Déconnexion") },
                onClick = remember {
                    ShowSignOutAction(accountMenuState = accountMenuState, signOutDialogState = signOutDialogState)
                }
            )
        } else {
            DropdownMenuItem(
                text = { Text("Se connecter") },
                onClick = SignInAction(
                    signInLauncher = signInLauncher,
                    authManager = authManager,
                    accountMenuState = accountMenuState
                )
            )
        }
    }
}
