package com.cybelix.app.data.local

/**
 * A row of the `children` table. The birth date is stored as days since 1970-01-01; deleted rows
 * are kept (soft delete) so the deletion can be synced.
 */
data class ChildEntity(
    val id: String,
    val name: String,
    val sex: Sex,
    val birthDateEpochDay: Long,
    val updatedAt: Long,
    val deleted: Boolean = false,
)
