/*
 * Deletes one measurement through the app's measurement repository; MeasurementDeleteAction runs
 * it inside a launched coroutine.
 */
package com.cybelix.app.ui.children

import com.cybelix.app.CybeLixApp
import com.cybelix.app.data.local.MeasurementEntity

internal class DeleteMeasurementBlock(
    private val app: CybeLixApp,
    private val measurement: MeasurementEntity,
) {
    suspend fun run() {
        app.measurementRepository.deleteMeasurement(measurement)
    }
}
