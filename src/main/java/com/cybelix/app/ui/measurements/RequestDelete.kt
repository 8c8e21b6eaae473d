/*
 * Requests a deletion without performing it: it stores the measurement in pendingDelete, replacing
 * any earlier pending request.
 */
package com.cybelix.app.ui.measurements

import androidx.compose.runtime.MutableState

import com.cybelix.app.data.local.MeasurementEntity

internal class RequestDelete(
    private val measurement: MeasurementEntity,
    private val pendingDelete: MutableState<MeasurementEntity?>,
) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = measurement
    }
}
