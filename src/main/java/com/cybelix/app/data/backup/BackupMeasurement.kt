/*
 * Plain serializable measurement record; height, weight, note and photoName decode as null when
 * missing.
 */
package com.cybelix.app.data.backup

import kotlinx.serialization.Serializable

/**
 * Decoding fails unless id, childId, dateEpochDay and createdAt are present.
 */
@Serializable
data class BackupMeasurement(
    val id: Long,
    val childId: Long,
    val dateEpochDay: Long,
    val heightCm: Double? = null,
    val weightKg: Double? = null,
    val note: String? = null,
    val photoName: String? = null,
    val createdAt: Long
)
