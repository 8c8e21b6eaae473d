/*
 * Handles the sign-out choice that also wipes local data. The dialog, session and signed-in flag
 * are reset at once, then all Room tables are cleared in the given scope, followed by a toast.
 */
package com.cybelix.app.ui.children

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.cybelix.app.CybeLixApp
import com.cybelix.app.auth.AuthManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Oublie la session Google, puis vide les tables Room locales.
 */
private class SignOutAndClearAction(
    private val authManager: AuthManager,
    private val scope: CoroutineScope,
    private val showSignOutDialog: MutableState<Boolean>,
    private val isSignedIn: MutableState<Boolean>,
    private val context: Context,
    private val app: CybeLixApp,
) : () -> Unit {
    /**
     * These state changes happen synchronously, so the screen shows the signed-out state before
     * the database wipe finishes.
     */
    override fun invoke() {
        showSignOutDialog.value = false
        authManager.signOut()
        isSignedIn.value = false
        // Effacer Room après le signOut.
        scope.launch {
            // Room does not allow clearAllTables on the main thread, so it runs on the IO
            // dispatcher.
            withContext(Dispatchers.IO) {
                app.database.clearAllTables()
            }
            // Runs after withContext returns, back on the scope's own dispatcher, so the toast
            // appears only once clearing has finished. If the scope is cancelled first, no toast
            // is shown.
            Toast.makeText(
                context,
                "Déconnecté — données locales supprimées",
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}
