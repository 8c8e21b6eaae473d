/*
 * Deletes the child's measurements one at a time, then the child record, then calls onBack.
 */
package com.cybelix.app.ui.children

import androidx.compose.runtime.State
import com.cybelix.app.CybeLixApp
import com.cybelix.app.data.local.ChildEntity
import com.cybelix.app.data.local.MeasurementEntity

internal class DeleteChildBlock(
    private val app: CybeLixApp,
    private val child: ChildEntity,
    private val onBack: () -> Unit,
    private val measurements: State<List<MeasurementEntity>>,
) {
    suspend fun run() {
        // The child's measurements are removed before the child itself.
        measurements.value.forEach { app.measurementRepository.deleteMeasurement(it) }
        app.childRepository.deleteChild(child)
        // onBack runs only after both deletions return; an exception thrown by either call skips
        // it.
        onBack()
    }
}
