/*
 * Swaps the account menu for the About dialog: it closes the dropdown first, then raises the
 * dialog flag.
 */
package com.cybelix.app.ui.children

import androidx.compose.runtime.MutableState

internal class ShowAboutAction(
    private val accountMenuState: MutableState<Boolean>,
    private val aboutDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        accountMenuState.value = false
        aboutDialogState.value = true
    }
}
