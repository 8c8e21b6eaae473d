/*
 * Storage of children rows: screens observe and look up rows, the form upserts one, and sync reads
 * every row and writes batches back through upsertAll.
 */
package com.cybelix.app.data.dao

import com.cybelix.app.data.local.ChildEntity
import kotlinx.coroutines.flow.Flow

interface ChildDao {
    /** Children not deleted, by name; emits again after every write to the table. */
    fun observeChildren(): Flow<List<ChildEntity>>

    suspend fun getById(id: String): ChildEntity?

    suspend fun upsert(child: ChildEntity)

    suspend fun upsertAll(children: List<ChildEntity>)

    /** Every row, deleted ones included. */
    suspend fun getAllForSync(): List<ChildEntity>

    /** Empties both local tables, children and measurements. */
    suspend fun clearAllTables()
}
