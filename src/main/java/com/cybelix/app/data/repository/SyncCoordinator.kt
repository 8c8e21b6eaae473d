/*
 * Reconciles local children and measurements with the cloud copy, comparing records by id and
 * updatedAt, with children handled before measurements. The local maps are read before any upsert,
 * so push decisions compare against pre-merge local rows.
 */
package com.cybelix.app.data.repository

import com.cybelix.app.data.dao.ChildDao
import com.cybelix.app.data.dao.MeasurementDao
import com.cybelix.app.data.remote.CloudSyncService

class SyncCoordinator(
    private val childDao: ChildDao,
    private val measurementDao: MeasurementDao,
    private val cloudSyncService: CloudSyncService
) {
    // Newer updatedAt wins: remote rows are stored locally, local rows are pushed to the cloud.
    suspend fun sync() {
        // One pull feeds both merges; if it throws, sync stops before any local write or push.
        val remote = cloudSyncService.pullAll()

        val localChildren = childDao.getAllForSync().associateBy { it.id }
        val localMeasurements = measurementDao.getAllForSync().associateBy { it.id }

        val upsertChildren = remote.children.filter { remoteChild ->
            val local = localChildren[remoteChild.id]
            // Equal updatedAt counts as in sync, so the row is neither stored here nor pushed
            // below.
            local == null || remoteChild.updatedAt > local.updatedAt
        }
        childDao.upsertAll(upsertChildren)

        localChildren.values
            .filter { local ->
                val r = remote.children.firstOrNull { it.id == local.id }
                // Local rows missing remotely are pushed; the remote lookup is a linear scan for
                // each local row.
                r == null || local.updatedAt > r.updatedAt
            }
            .forEach { cloudSyncService.pushChild(it) }

        val upsertMeasurements = remote.measurements.filter { remoteMeasurement ->
            val local = localMeasurements[remoteMeasurement.id]
            local == null || remoteMeasurement.updatedAt > local.updatedAt
        }
        measurementDao.upsertAll(upsertMeasurements)

        localMeasurements.values
            .filter { local ->
                val r = remote.measurements.firstOrNull { it.id == local.id }
                r == null || local.updatedAt > r.updatedAt
            }
            .forEach { cloudSyncService.pushMeasurement(it) }
    }
}
