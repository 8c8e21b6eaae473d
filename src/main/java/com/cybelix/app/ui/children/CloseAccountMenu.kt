/*
 * Dismiss handler that hides the account dropdown by clearing the shared accountMenuState flag.
 */
package com.cybelix.app.ui.children

import androidx.compose.runtime.MutableState

internal class CloseAccountMenu(
    private val accountMenuState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        accountMenuState.value = false
    }
}
