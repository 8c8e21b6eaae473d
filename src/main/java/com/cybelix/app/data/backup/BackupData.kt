/*
 * Top-level serializable backup bundling children and measurements; any field missing from decoded
 * input takes its default.
 */
package com.cybelix.app.data.backup

import kotlinx.serialization.Serializable

@Serializable
data class BackupData(
    val version: Int = 1,
    val exportedAt: Long = System.currentTimeMillis(),
    val children: List<BackupChild> = emptyList(),
    val measurements: List<BackupMeasurement> = emptyList()
)
