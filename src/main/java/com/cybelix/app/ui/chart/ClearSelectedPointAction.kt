/*
 * Clears the shared chart selection by setting selectedPoint to null when invoked.
 */
package com.cybelix.app.ui.chart

import androidx.compose.runtime.MutableState

private class ClearSelectedPointAction(
    private val selectedPoint: MutableState<Pair<Int, Double>?>,
) : () -> Unit {
    override fun invoke() {
        selectedPoint.value = null
    }
}
