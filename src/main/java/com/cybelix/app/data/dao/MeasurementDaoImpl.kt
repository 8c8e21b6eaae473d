/*
 * Implements MeasurementDao with the same SQL helpers as ChildDaoImpl. The child's flow is rerun
 * whenever the measurements table is invalidated, so a write for any child reruns every observed
 * child's query. toMeasurement maps nullable columns back to null.
 */
package com.cybelix.app.data.dao

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import com.cybelix.app.data.local.MeasurementEntity
import kotlinx.coroutines.flow.Flow

class MeasurementDaoImpl(private val db: RoomDatabase) : MeasurementDao {

    override fun observeForChild(childId: String): Flow<List<MeasurementEntity>> =
        CoroutinesRoom.createFlow(db, false, arrayOf("measurements")) {
            // Newest first: epoch day 200 comes before 150; rows with the same day have no set
            // order.
            db.queryList(
                "SELECT * FROM measurements WHERE childId = ? AND deleted = 0 ORDER BY dateEpochDay DESC",
                arrayOf(childId),
                ::toMeasurement,
            )
        }

    /**
     * Returns soft-deleted rows too.
     */
    override suspend fun getById(id: String): MeasurementEntity? = CoroutinesRoom.execute(db, false) {
        db.queryList("SELECT * FROM measurements WHERE id = ?", arrayOf(id), ::toMeasurement).firstOrNull()
    }

    override suspend fun upsert(measurement: MeasurementEntity) = upsertAll(listOf(measurement))

    /**
     * Absent values and an absent note bind as SQL NULL into the nullable REAL and TEXT columns.
     */
    override suspend fun upsertAll(measurements: List<MeasurementEntity>) = db.executeForEach(
        "INSERT OR REPLACE INTO measurements (id, childId, dateEpochDay, weightKg, heightCm, " +
            "headCircumferenceCm, note, updatedAt, deleted) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
        measurements,
    ) { m ->
        arrayOf(
            m.id, m.childId, m.dateEpochDay, m.weightKg, m.heightCm,
            m.headCircumferenceCm, m.note, m.updatedAt, m.deleted,
        )
    }

    /**
     * Rows of all children, deleted ones included, in no set order.
     */
    override suspend fun getAllForSync(): List<MeasurementEntity> = CoroutinesRoom.execute(db, false) {
        db.queryList("SELECT * FROM measurements", emptyArray(), ::toMeasurement)
    }

    private fun toMeasurement(cursor: Cursor): MeasurementEntity {
        // isNull is checked first because getDouble has no way to report a NULL; an absent weight
        // must stay null rather than become a number.
        fun double(column: String): Double? =
            cursor.getColumnIndexOrThrow(column).let { if (cursor.isNull(it)) null else cursor.getDouble(it) }
        return MeasurementEntity(
            id = cursor.getString(cursor.getColumnIndexOrThrow("id")),
            childId = cursor.getString(cursor.getColumnIndexOrThrow("childId")),
            dateEpochDay = cursor.getLong(cursor.getColumnIndexOrThrow("dateEpochDay")),
            weightKg = double("weightKg"),
            heightCm = double("heightCm"),
            headCircumferenceCm = double("headCircumferenceCm"),
            note = cursor.getColumnIndexOrThrow("note").let { if (cursor.isNull(it)) null else cursor.getString(it) },
            updatedAt = cursor.getLong(cursor.getColumnIndexOrThrow("updatedAt")),
            deleted = cursor.getInt(cursor.getColumnIndexOrThrow("deleted")) != 0,
        )
    }
}
