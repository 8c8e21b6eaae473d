/*
 * Serializable child record for backups, storing the birth date as epoch days.
 */
package com.cybelix.app.data.backup

import kotlinx.serialization.Serializable

@Serializable
data class BackupChild(
    val id: Long,
    val name: String,
    val gender: String,
    val birthEpochDay: Long,
    val createdAt: Long
)
