/*
 * Compares dateEpochDay with the arguments swapped, so larger day numbers come first and same-day
 * entries compare equal.
 */
package com.cybelix.app.ui.measurements

import com.cybelix.app.data.local.MeasurementEntity

/** Sorts measurements newest to oldest. */
class MeasurementsByDateDescending : Comparator<MeasurementEntity> {
  override fun compare(a: MeasurementEntity, b: MeasurementEntity) =
      compareValues(b.dateEpochDay, a.dateEpochDay)
}
