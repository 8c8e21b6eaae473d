/*
 * Completes a Google sign-in from an activity result. On failure it shows a long toast and stops.
 * On success it runs one sync, with isSyncing raised for its duration.
 */
package com.cybelix.app.ui.children

import android.content.Context
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

import com.cybelix.app.CybeLixApp
import com.cybelix.app.auth.AuthManager

private suspend fun handleSignInResult(
    authManager: AuthManager,
    result: ActivityResult,
    context: Context,
    isSignedIn: MutableState<Boolean>,
    isSyncing: MutableState<Boolean>,
    app: CybeLixApp,
) {
    // Captures any exception from reading the result instead of throwing it, so its message can go
    // into the toast.
    val signIn = runCatching { authManager.handleSignInResult(result.data) }

    // Sign-in counts as successful only if no exception was thrown and AuthManager then reports a
    // session. A failure with no exception shows the cancellation text.
    isSignedIn.value = signIn.isSuccess && authManager.isSignedIn()
    if (!isSignedIn.value) {
        Toast.makeText(
            context,
            "Échec de la connexion Google : ${signIn.exceptionOrNull()?.message ?: "Connexion annulée"}",
            Toast.LENGTH_LONG,
        ).show()
        return
    }

    isSyncing.value = true
    // Sync errors are swallowed, so the next line resets isSyncing even when the sync fails.
    runCatching { app.syncCoordinator.sync() }
    isSyncing.value = false
}
