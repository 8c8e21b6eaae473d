/*
 * Implements ChildDao with hand-written SQL on a Room database, through two shared helpers that
 * MeasurementDaoImpl also uses: queryList for reads and executeForEach for batched writes. Suspend
 * reads go through CoroutinesRoom.execute so they leave the caller's thread. Room reruns the flow
 * whenever the children table is invalidated.
 */
package com.cybelix.app.data.dao

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import com.cybelix.app.data.local.ChildEntity
import com.cybelix.app.data.local.Sex
import kotlinx.coroutines.flow.Flow

/** Runs a query with bound arguments and maps every row; callers keep it off the main thread. */
internal fun <T> RoomDatabase.queryList(sql: String, args: Array<Any?>, map: (Cursor) -> T): List<T> =
    query(SimpleSQLiteQuery(sql, args), null).use { cursor ->
        buildList { while (cursor.moveToNext()) add(map(cursor)) }
    }

/**
 * Runs the statement once per row, with that row's bound arguments, in one transaction
 * off the main thread.
 */
internal suspend fun <T> RoomDatabase.executeForEach(sql: String, rows: List<T>, args: (T) -> Array<Any?>) =
    CoroutinesRoom.execute(this, true) {
        // Every row's statement shares one transaction, so a failing row leaves none of the batch
        // written; an empty list writes nothing.
        runInTransaction { rows.forEach { row -> openHelper.writableDatabase.execSQL(sql, args(row)) } }
    }

class ChildDaoImpl(private val db: RoomDatabase) : ChildDao {

    override fun observeChildren(): Flow<List<ChildEntity>> =
        CoroutinesRoom.createFlow(db, false, arrayOf("children")) {
            // The Boolean deleted flag is stored as 0 or 1, which matches toChild reading any
            // non-zero value as deleted.
            db.queryList("SELECT * FROM children WHERE deleted = 0 ORDER BY name", emptyArray(), ::toChild)
        }

    override suspend fun getById(id: String): ChildEntity? = CoroutinesRoom.execute(db, false) {
        // There is no deleted filter here, so a soft-deleted child is returned too; id is the
        // primary key, so at most one row matches.
        db.queryList("SELECT * FROM children WHERE id = ?", arrayOf(id), ::toChild).firstOrNull()
    }

    override suspend fun upsert(child: ChildEntity) = upsertAll(listOf(child))

    /**
     * INSERT OR REPLACE replaces the whole row that has the same id; sex is stored by its constant
     * name, which toChild reads back with Sex.valueOf.
     */
    override suspend fun upsertAll(children: List<ChildEntity>) = db.executeForEach(
        "INSERT OR REPLACE INTO children (id, name, sex, birthDateEpochDay, updatedAt, deleted) " +
            "VALUES (?, ?, ?, ?, ?, ?)",
        children,
    ) { child ->
        arrayOf(child.id, child.name, child.sex.name, child.birthDateEpochDay, child.updatedAt, child.deleted)
    }

    override suspend fun getAllForSync(): List<ChildEntity> = CoroutinesRoom.execute(db, false) {
        db.queryList("SELECT * FROM children", emptyArray(), ::toChild)
    }

    override suspend fun clearAllTables() = CoroutinesRoom.execute(db, false) { db.clearAllTables() }

    /**
     * Stored text other than a Sex constant name makes valueOf throw.
     */
    private fun toChild(cursor: Cursor) = ChildEntity(
        id = cursor.getString(cursor.getColumnIndexOrThrow("id")),
        name = cursor.getString(cursor.getColumnIndexOrThrow("name")),
        sex = Sex.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("sex"))),
        birthDateEpochDay = cursor.getLong(cursor.getColumnIndexOrThrow("birthDateEpochDay")),
        updatedAt = cursor.getLong(cursor.getColumnIndexOrThrow("updatedAt")),
        deleted = cursor.getInt(cursor.getColumnIndexOrThrow("deleted")) != 0,
    )
}
