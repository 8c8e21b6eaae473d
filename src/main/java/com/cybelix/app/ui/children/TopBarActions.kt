/*
 * Supplies the top app bar's trailing actions: an avatar button that opens an account dropdown.
 * Menu visibility runs entirely through accountMenuState: the button sets it, dismissal clears it,
 * and each menu action clears it before doing its own work. The other state objects and
 * dependencies pass straight through to the avatar and menu contents. The remembered handlers keep
 * the first accountMenuState they see, so callers should pass the same state objects across
 * recompositions.
 */
package com.cybelix.app.ui.children

import android.content.Intent

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.cybelix.app.CybeLixApp
import com.cybelix.app.auth.AuthManager
import com.cybelix.app.ui.settings.ThemeMode

internal class TopBarActions(
    private val accountMenuState: MutableState<Boolean>,
    private val authManager: AuthManager,
    private val signedInState: MutableState<Boolean>,
    private val themeModeState: State<ThemeMode>,
    private val app: CybeLixApp,
    private val aboutDialogState: MutableState<Boolean>,
    private val signOutDialogState: MutableState<Boolean>,
    private val signInLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The avatar content is built on each recomposition and invoked at once inside the button.
        IconButton(onClick = remember { OpenAccountMenu(accountMenuState = accountMenuState) }) {
            AccountAvatarContent(
                authManager = authManager,
                signedInState = signedInState
            )()
        }

        // expanded reads accountMenuState, so toggling that flag recomposes this block and shows
        // or hides the menu.
        DropdownMenu(
            expanded = accountMenuState.value,
            onDismissRequest = remember { CloseAccountMenu(accountMenuState = accountMenuState) },
            content = AccountMenuContent(
                themeModeState = themeModeState,
                app = app,
                accountMenuState = accountMenuState,
                aboutDialogState = aboutDialogState,
                signedInState = signedInState,
                signOutDialogState = signOutDialogState,
                signInLauncher = signInLauncher,
                authManager = authManager
            )
        )
    }
}
