/*
 * Edit callback that passes only the captured measurement's id to onEdit, not the whole entity.
 */
package com.cybelix.app.ui.measurements

import com.cybelix.app.data.local.MeasurementEntity

internal class EditMeasurementAction(
    private val onEdit: (String) -> Unit,
    private val measurement: MeasurementEntity,
) : () -> Unit {
    override fun invoke() = onEdit(measurement.id)
}
