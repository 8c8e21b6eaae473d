/*
 * Keeps a child's measurements in the local database and pushes each change to cloud sync. Saves
 * and deletes both upsert locally first and only then try the push, so the local write is done
 * before any network call. Reads go straight to the DAO.
 */
package com.cybelix.app.data.repository

import com.cybelix.app.data.dao.MeasurementDao
import com.cybelix.app.data.local.MeasurementEntity
import com.cybelix.app.data.remote.CloudSyncService
import kotlinx.coroutines.flow.Flow
import java.time.LocalDate
import java.util.UUID

class MeasurementRepository(
    private val measurementDao: MeasurementDao,
    private val cloudSyncService: CloudSyncService
) {
    fun observeForChild(childId: String): Flow<List<MeasurementEntity>> =
        measurementDao.observeForChild(childId)

    suspend fun getById(id: String): MeasurementEntity? = measurementDao.getById(id)

    suspend fun saveMeasurement(
        id: String? = null,
        childId: String,
        date: LocalDate,
        weightKg: Double?,
        heightCm: Double?,
        headCircumferenceCm: Double?,
        note: String?
    ): MeasurementEntity {
        // A null id gets a fresh random UUID, so a new record is made; a given id is kept so the
        // upsert targets that record. The date is stored as a day count from the epoch.
        val measurement = MeasurementEntity(
            id = id ?: UUID.randomUUID().toString(),
            childId = childId,
            dateEpochDay = date.toEpochDay(),
            weightKg = weightKg,
            heightCm = heightCm,
            headCircumferenceCm = headCircumferenceCm,
            note = note,
            updatedAt = System.currentTimeMillis()
        )
        measurementDao.upsert(measurement)
        // Sync failures are ignored; the local copy stays saved
        runCatching { cloudSyncService.pushMeasurement(measurement) }
        return measurement
    }

    // Soft delete: the row is kept and marked deleted so the change can be synced
    suspend fun deleteMeasurement(measurement: MeasurementEntity) {
        // The copy keeps every other field, and updatedAt is refreshed so the deletion carries a
        // newer timestamp than the stored row.
        val deletedMeasurement = measurement.copy(updatedAt = System.currentTimeMillis(), deleted = true)
        measurementDao.upsert(deletedMeasurement)
        runCatching { cloudSyncService.pushMeasurement(deletedMeasurement) }
    }
}
