/*
 * Copies local child and measurement records to Firestore under the signed-in user's document, and
 * reads them back. A push overwrites the whole document at the entity's id. A pull reads from the
 * server only and rebuilds entities from their fields, dropping any document that lacks a required
 * field. With no signed-in user, pushes do nothing and pulls return two empty lists. Deletion is
 * stored as a flag, so a deleted document stays in Firestore and comes back on a pull.
 */
package com.cybelix.app.data.remote

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import com.cybelix.app.data.local.ChildEntity
import com.cybelix.app.data.local.MeasurementEntity
import com.cybelix.app.data.local.Sex
import kotlinx.coroutines.tasks.await

/**
 * Pousse et récupère enfants et mesures dans Firestore, sous
 * `users/{uid}/children/{childId}` et `users/{uid}/children/{childId}/measurements/{id}`.
 */
class CloudSyncService {

    private val firestore: FirebaseFirestore by lazy { FirebaseFirestore.getInstance() }

    /**
     * The uid is read on every call, so a sign-in or sign-out between calls takes effect.
     */
    private fun currentUid(): String? = FirebaseAuth.getInstance().currentUser?.uid

    private fun childrenCollection(userId: String) =
        firestore.collection(USERS).document(userId).collection(CHILDREN)

    private fun measurementsCollection(userId: String, childId: String) =
        childrenCollection(userId).document(childId).collection(MEASUREMENTS)

    suspend fun pushChild(child: ChildEntity) {
        val uid = currentUid() ?: return
        // `set` replaces the whole document with this map. `await` suspends until the write
        // finishes and rethrows if it fails.
        childrenCollection(uid).document(child.id).set(child.toMap()).await()
    }

    suspend fun pushMeasurement(measurement: MeasurementEntity) {
        val uid = currentUid() ?: return
        measurementsCollection(uid, measurement.childId).document(measurement.id)
            .set(measurement.toMap()).await()
    }

    /**
     * Récupère tous les enfants et toutes leurs mesures depuis le backend.
     * Lève une exception en cas d'échec.
     */
    suspend fun pullAll(): SyncSnapshot {
        val uid = currentUid() ?: return SyncSnapshot(emptyList(), emptyList())

        // Source.SERVER skips the local cache, so an offline device gets an exception here rather
        // than stale data.
        val childDocuments = childrenCollection(uid).get(Source.SERVER).await()
        val children = childDocuments.documents.mapNotNull { it.toChildEntity() }
        val measurements = mutableListOf<MeasurementEntity>()
        // This loop covers every child document, including ones toChildEntity rejected.
        // Measurements of such a child are still returned. It makes one sequential server read per
        // child.
        childDocuments.documents.forEach { childDocument ->
            val childId = childDocument.id
            val measurementDocuments =
                measurementsCollection(uid, childId).get(Source.SERVER).await()
            measurementDocuments.documents.mapNotNullTo(measurements) {
                // The child id comes from the parent document's path, not from the stored
                // "childId" field.
                it.toMeasurementEntity(childId)
            }
        }
        return SyncSnapshot(children, measurements)
    }
}

private const val USERS = "users"
private const val CHILDREN = "children"
private const val MEASUREMENTS = "measurements"

/**
 * The sex is stored by its enum name so that Sex.valueOf can read it back.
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
 * The name is required. A missing or unknown sex falls back to BOY, missing longs become 0, and a
 * missing deleted flag becomes false.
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
 * The date is required. Weight, height, head circumference and note stay null when they are
 * absent.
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
