/*
 * Bundles lists of child and measurement entities into one value, passed together as a sync
 * snapshot.
 */
package com.cybelix.app.data.remote

import com.cybelix.app.data.local.ChildEntity
import com.cybelix.app.data.local.MeasurementEntity

data class SyncSnapshot(
    val children: List<ChildEntity>,
    val measurements: List<MeasurementEntity>
)
