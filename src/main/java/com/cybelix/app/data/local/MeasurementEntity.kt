package com.cybelix.app.data.local

/**
 * A row of the `measurements` table. Each value may be absent; deleted rows are kept (soft delete)
 * so the deletion can be synced.
 */
data class MeasurementEntity(
    val id: String,
    val childId: String,
    val dateEpochDay: Long,
    val weightKg: Double?,
    val heightCm: Double?,
    val headCircumferenceCm: Double?,
    val note: String?,
    val updatedAt: Long,
    val deleted: Boolean = false,
)
