/*
 * Swaps the account menu for the sign-out dialog: it closes the dropdown, then raises the sign-out
 * dialog flag.
 */
package com.cybelix.app.ui.children

import androidx.compose.runtime.MutableState

internal class ShowSignOutAction(
    private val accountMenuState: MutableState<Boolean>,
    private val signOutDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        accountMenuState.value = false
        signOutDialogState.value = true
    }
}
