/*
 * Confirms a deletion: it hands the captured measurement to onDelete, then clears pendingDelete so
 * the request ends.
 */
package com.cybelix.app.ui.measurements

import androidx.compose.runtime.MutableState

import com.cybelix.app.data.local.MeasurementEntity

internal class DeleteMeasurementAction(
    private val onDelete: (MeasurementEntity) -> Unit,
    private val measurement: MeasurementEntity,
    private val pendingDelete: MutableState<MeasurementEntity?>,
) : () -> Unit {
    override fun invoke() {
        onDelete(measurement)
        pendingDelete.value = null
    }
}
