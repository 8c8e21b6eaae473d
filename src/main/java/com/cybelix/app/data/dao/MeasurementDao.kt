/*
 * Storage of measurement rows: a child's screen observes its live rows, the form looks up and
 * upserts one, and sync reads every row and writes batches back.
 */
package com.cybelix.app.data.dao

import com.cybelix.app.data.local.MeasurementEntity
import kotlinx.coroutines.flow.Flow

interface MeasurementDao {
    /** The child's measurements not deleted; emits again after every write to the table. */
    fun observeForChild(childId: String): Flow<List<MeasurementEntity>>

    suspend fun getById(id: String): MeasurementEntity?

    suspend fun upsert(measurement: MeasurementEntity)

    suspend fun upsertAll(measurements: List<MeasurementEntity>)

    /** Every row, deleted ones included. */
    suspend fun getAllForSync(): List<MeasurementEntity>
}
