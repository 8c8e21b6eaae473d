package com.cybelix.app.data.repository

import com.cybelix.app.data.dao.ChildDao
import com.cybelix.app.data.local.ChildEntity
import com.cybelix.app.data.local.Sex
import com.cybelix.app.data.remote.CloudSyncService
import kotlinx.coroutines.flow.Flow
import java.time.LocalDate
import java.util.UUID

class ChildRepository(
    private val childDao: ChildDao,
    private val cloudSyncService: CloudSyncService
) {
    fun observeChildren(): Flow<List<ChildEntity>> = childDao.observeChildren()

    suspend fun getById(id: String): ChildEntity? = childDao.getById(id)

    suspend fun saveChild(
        id: String? = null,
        name: String,
        sex: Sex,
        birthDate: LocalDate
    ): ChildEntity {
        // A null id creates a new child with a random UUID; a given id makes the upsert overwrite
        // that row.
        val child = ChildEntity(
            id = id ?: UUID.randomUUID().toString(),
            name = name,
            sex = sex,
            birthDateEpochDay = birthDate.toEpochDay(),
            updatedAt = System.currentTimeMillis()
        )
        // The local write comes first, so a failed push never loses the edit. The returned entity
        // carries any generated id.
        childDao.upsert(child)
        // Sync failures are ignored; the local copy stays saved
        runCatching { cloudSyncService.pushChild(child) }
        return child
    }

    // Soft delete: the row is kept and marked deleted so the change can be synced
    suspend fun deleteChild(child: ChildEntity) {
        val deletedChild = child.copy(updatedAt = System.currentTimeMillis(), deleted = true)
        childDao.upsert(deletedChild)
        runCatching { cloudSyncService.pushChild(deletedChild) }
    }

    // Empties both local tables; the cloud copy is left as it is.
    suspend fun clearAllLocalData() = childDao.clearAllTables()
}
