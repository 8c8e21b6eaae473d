/*
 * Keys each measurement by its id, so two measurements sharing an id get the same key.
 */
package com.cybelix.app.ui.measurements

import com.cybelix.app.data.local.MeasurementEntity

internal object MeasurementItemKey : (MeasurementEntity) -> String {
    override fun invoke(measurement: MeasurementEntity) = measurement.id
}
