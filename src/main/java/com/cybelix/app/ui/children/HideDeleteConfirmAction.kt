/*
 * Sets the shared confirmation flag to false, closing the prompt without deleting anything.
 */
package com.cybelix.app.ui.children

import androidx.compose.runtime.MutableState

internal class HideDeleteConfirmAction(
    private val showDeleteConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = false
    }
}
