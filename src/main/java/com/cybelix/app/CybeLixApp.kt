/*
 * Builds the database, the growth reference data, one CloudSyncService, the child and measurement
 * repositories, the sync coordinator and the theme preferences once in onCreate. It exposes each
 * as a property that only this class can assign, so other code reaches them through the
 * Application. The database and the sync service are created first because the repositories and
 * the coordinator take its DAOs and that single shared service.
 */
package com.cybelix.app

import android.app.Application
import com.cybelix.app.data.db.AppDatabase
import com.cybelix.app.data.reference.GrowthReferenceRepository
import com.cybelix.app.data.remote.CloudSyncService
import com.cybelix.app.data.repository.ChildRepository
import com.cybelix.app.data.repository.MeasurementRepository
import com.cybelix.app.data.repository.SyncCoordinator
import com.cybelix.app.ui.settings.ThemePreferenceManager
import reminders.scheduleFirstReminder

class CybeLixApp : Application() {

    /**
     * These are assigned only in onCreate, so reading any of them before it runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var database: AppDatabase
        private set

    lateinit var growthReferenceRepository: GrowthReferenceRepository
        private set

    lateinit var cloudSyncService: CloudSyncService
        private set

    lateinit var childRepository: ChildRepository
        private set

    lateinit var measurementRepository: MeasurementRepository
        private set

    lateinit var syncCoordinator: SyncCoordinator
        private set

    lateinit var themePreferenceManager: ThemePreferenceManager
        private set

    override fun onCreate() {
        super.onCreate()
        database = AppDatabase.Companion.build(this)
        growthReferenceRepository = GrowthReferenceRepository(this)
        cloudSyncService = CloudSyncService()
        childRepository = ChildRepository(database.childDao, cloudSyncService)
        measurementRepository = MeasurementRepository(database.measurementDao, cloudSyncService)
        syncCoordinator = SyncCoordinator(database.childDao, database.measurementDao, cloudSyncService)
        themePreferenceManager = ThemePreferenceManager(this)
        scheduleFirstReminder(this)
    }
}
