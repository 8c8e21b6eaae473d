/*
 * Handles the keep-data sign-out choice. It closes the dialog, ends the session through
 * AuthManager, clears the signed-in flag and confirms with a short toast.
 */
package com.cybelix.app.ui.children

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.cybelix.app.auth.AuthManager

/**
 * Conserve les données Room locales, puis oublie la session Google.
 */
private class SignOutAction(
    private val authManager: AuthManager,
    private val context: Context,
    private val showSignOutDialog: MutableState<Boolean>,
    private val isSignedIn: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Closing the dialog first means it is already dismissed even if signOut throws.
        showSignOutDialog.value = false
        authManager.signOut()
        isSignedIn.value = false
        Toast.makeText(
            context,
            "Déconnecté — données locales conservées",
            Toast.LENGTH_SHORT,
        ).show()
    }
}
