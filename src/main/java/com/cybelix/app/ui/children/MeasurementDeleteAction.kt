/*
 * A function object that takes a measurement and deletes it in a new coroutine on the given scope,
 * so the call returns without waiting for the deletion.
 */
package com.cybelix.app.ui.children

import com.cybelix.app.CybeLixApp
import com.cybelix.app.data.local.MeasurementEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MeasurementDeleteAction(
    private val scope: CoroutineScope,
    private val app: CybeLixApp,
) : (MeasurementEntity) -> Unit {
    override fun invoke(measurement: MeasurementEntity) {
        scope.launch { DeleteMeasurementBlock(app, measurement).run() }
    }
}
