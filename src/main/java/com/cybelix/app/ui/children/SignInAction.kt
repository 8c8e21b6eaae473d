/*
 * Starts sign-in from the account menu. It hides the dropdown, then launches the intent from
 * authManager through the activity result launcher, which delivers the result to the callback it
 * was created with.
 */
package com.cybelix.app.ui.children

import android.content.Intent

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

import com.cybelix.app.auth.AuthManager

internal class SignInAction(
    private val signInLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val authManager: AuthManager,
    private val accountMenuState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        accountMenuState.value = false
        signInLauncher.launch(authManager.getSignInIntent())
    }
}
