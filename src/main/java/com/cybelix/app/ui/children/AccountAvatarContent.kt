/*
 * Draws the account avatar with the user's photo URL while signed in, and with a null URL
 * otherwise.
 */
package com.cybelix.app.ui.children

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.cybelix.app.auth.AuthManager

internal class AccountAvatarContent(
    private val authManager: AuthManager,
    private val signedInState: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading signedInState here makes the avatar recompose when the sign-in state changes.
        AccountAvatar(photoUrl = if (signedInState.value) authManager.currentUserPhotoUrl else null)
    }
}
