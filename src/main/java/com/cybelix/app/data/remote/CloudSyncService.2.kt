package com.cybelix.app.data.remote

import com.google.firebase.firestore.DocumentSnapshot
import com.cybelix.app.data.local.ChildEntity
import com.cybelix.app.data.local.MeasurementEntity
import com.cybelix.app.data.local.Sex

private const val USERS = "users"
private const val CHILDREN = "children"
private const val MEASUREMENTS = "measurements"

/**
 * Sex is stored by enum name so toChildEntity can read it back with valueOf.
 */
private fun ChildEntity.toMap(): Map<String, Any?> = mapOf(
    "id" to id,
    "name" to name,
    "sex" to sex.name,
    "birthDateEpochDay" to birthDateEpochDay,
    "updatedAt" to updatedAt,
    "deleted" to deleted
)

private fun MeasurementEntity.toMap(): Map<String, Any?> = mapOf(
    "id" to id,
    "childId" to childId,
    "dateEpochDay" to dateEpochDay,
    "weightKg" to weightKg,
    "heightCm" to heightCm,
    "headCircumferenceCm" to headCircumferenceCm,
    "note" to note,
    "updatedAt" to updatedAt,
    "deleted" to deleted
)

/**
 * A document without "name" is skipped as null. An unknown or missing sex becomes BOY, missing
 * numbers become 0 and deleted becomes false.
 */
private fun DocumentSnapshot.toChildEntity(): ChildEntity? {
    val name = getString("name") ?: return null
    return ChildEntity(
        id = id,
        name = name,
        sex = runCatching { Sex.valueOf(getString("sex") ?: Sex.BOY.name) }.getOrDefault(Sex.BOY),
        birthDateEpochDay = getLong("birthDateEpochDay") ?: 0L,
        updatedAt = getLong("updatedAt") ?: 0L,
        deleted = getBoolean("deleted") ?: false
    )
}

/**
 * childId comes from the caller, not the document. A missing dateEpochDay yields null, while
 * missing sizes and note stay null.
 */
private fun DocumentSnapshot.toMeasurementEntity(childId: String): MeasurementEntity? {
    val dateEpochDay = getLong("dateEpochDay") ?: return null
    return MeasurementEntity(
        id = id,
        childId = childId,
        dateEpochDay = dateEpochDay,
        weightKg = getDouble("weightKg"),
        heightCm = getDouble("heightCm"),
        headCircumferenceCm = getDouble("headCircumferenceCm"),
        note = getString("note"),
        updatedAt = getLong("updatedAt") ?: 0L,
        deleted = getBoolean("deleted") ?: false
    )
}
