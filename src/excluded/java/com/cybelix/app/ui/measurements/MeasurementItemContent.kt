/*
 * Renders one row of a lazy list of measurements. It takes the measurement at the given index,
 * builds an edit callback and a delete callback for it, then draws a MeasurementRow followed by a
 * divider. The edit callback passes the measurement's id to onEdit. The delete callback only
 * stores the measurement in pendingDelete, so the real deletion waits for a later
 * DeleteMeasurementAction or ClearPendingDelete call. Both callbacks are remembered across
 * recompositions and rebuilt only when their inputs change.
 */
package com.cybelix.app.ui.measurements

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

import com.cybelix.app.data.local.ChildEntity
import com.cybelix.app.data.local.MeasurementEntity
import com.cybelix.app.data.reference.GrowthReferenceRepository

/**
 * Has the shape of a lazy list's per-index item lambda; items must hold a MeasurementEntity at
 * every index the list draws.
 */
class MeasurementItemContent(
  private val items: List<Any?>,
  private val child: ChildEntity,
  private val referenceRepository: GrowthReferenceRepository,
  private val onEdit: (String) -> Unit,
  private val pendingDelete: MutableState<MeasurementEntity?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  override fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int,
  ) {
    sourceInformation(composer,
        "C148@6730L22:LazyDsl.kt#428nma")
    var dirty = changed
    // Checks whether scope and index changed, unless the caller's flags already say so. If neither
    // changed and the composer may skip, the whole row is skipped and its earlier output is kept.
    if ((changed and 0xe) == 0) {
      dirty = (if (composer.changed(scope)) 4 else 2) or changed
    }
    if ((changed and 0x70) == 0) {
      dirty = dirty or (if (composer.changed(index)) 32 else 16)
    }
    if ((dirty and 0x2db) == 146 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(-632812321, dirty, -1,
            "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)")
      }
      // A null or non-MeasurementEntity element here throws ClassCastException, and so does an
      // index outside items.
      val measurement = items.get(index) as MeasurementEntity
      composer.startReplaceableGroup(-1221165415)
      sourceInformation(composer,
          "C*76@3138L26,77@3197L42,72@2947L310,79@3274L19:MeasurementListContent.kt#94f6o6")
      composer.startReplaceableGroup(-1286312630)
      sourceInformation(composer, "CC(remember):MeasurementListContent.kt#9igjgp")
      // The callback is rebuilt when either onEdit or the measurement changes, so a remembered
      // lambda never edits a stale id.
      val editInvalid = composer.changed(onEdit) or composer.changed(measurement)
      var editAction = composer.rememberedValue()
      if (editInvalid || editAction == Composer.Empty) {
        editAction = EditMeasurementAction(onEdit, measurement)
        composer.updateRememberedValue(editAction)
      }
      @Suppress("UNCHECKED_CAST")
      val onEditClick = editAction as () -> Unit
      composer.endReplaceableGroup()
      composer.startReplaceableGroup(-1286310726)
      sourceInformation(composer, "CC(remember):MeasurementListContent.kt#9igjgp")
      // The callback depends only on the measurement, because pendingDelete is the same state
      // object for this instance's whole lifetime.
      val deleteInvalid = composer.changed(measurement)
      var deleteAction = composer.rememberedValue()
      if (deleteInvalid || deleteAction == Composer.Empty) {
        deleteAction = RequestDelete(measurement, pendingDelete)
        composer.updateRememberedValue(deleteAction)
      }
      @Suppress("UNCHECKED_CAST")
      val onDeleteClick = deleteAction as () -> Unit
      composer.endReplaceableGroup()
      MeasurementRow(child, measurement,
          referenceRepository,
          onEditClick,
          onDeleteClick, composer, GrowthReferenceRepository.`$stable` shl 6)
      // All divider parameters use their defaults (mask 7).
      HorizontalDivider(Modifier, Dp(0.0f), Color(0UL), composer, 0, 7)
      composer.endReplaceableGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
