/*
 * Cancels a pending deletion by resetting the shared pendingDelete state to null, without deleting
 * anything.
 */
package com.cybelix.app.ui.measurements

import androidx.compose.runtime.MutableState

import com.cybelix.app.data.local.MeasurementEntity

internal class ClearPendingDelete(
    private val pendingDelete: MutableState<MeasurementEntity?>,
) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = null
    }
}
