/*
 * Click handler that shows the account dropdown by setting the shared accountMenuState flag.
 */
package com.cybelix.app.ui.children

import androidx.compose.runtime.MutableState

internal class OpenAccountMenu(
    private val accountMenuState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        accountMenuState.value = true
    }
}
