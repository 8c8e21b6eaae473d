package com.cybelix.app.data.remote

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import com.cybelix.app.data.local.ChildEntity
import com.cybelix.app.data.local.MeasurementEntity
import kotlinx.coroutines.tasks.await

/**
 * Pousse et récupère enfants et mesures dans Firestore, sous
 * `users/{uid}/children/{childId}` et `users/{uid}/children/{childId}/measurements/{id}`.
 */
class CloudSyncService {

    /**
     * Lazy, so the Firestore instance is only obtained on first use.
     */
    private val firestore: FirebaseFirestore by lazy { FirebaseFirestore.getInstance() }

    private fun currentUid(): String? = FirebaseAuth.getInstance().currentUser?.uid

    private fun childrenCollection(userId: String) =
        firestore.collection("users").document(userId).collection("children")

    private fun measurementsCollection(userId: String, childId: String) =
        childrenCollection(userId).document(childId).collection("measurements")

    suspend fun pushChild(child: ChildEntity) {
        // A signed-out push returns quietly without writing anything.
        val uid = currentUid() ?: return
        // set replaces the whole document keyed by the child id, so repeating a push is harmless.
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
        // Signed out yields an empty snapshot instead of an error.
        val uid = currentUid() ?: return SyncSnapshot(emptyList(), emptyList())

        // Source.SERVER skips the local cache, so this fails offline instead of returning stale
        // data.
        val childDocuments = childrenCollection(uid).get(Source.SERVER).await()
        val children = childDocuments.documents.mapNotNull { it.toChildEntity() }
        val measurements = mutableListOf<MeasurementEntity>()
        // One query per child document, run one after another, including children that
        // toChildEntity dropped.
        childDocuments.documents.forEach { childDocument ->
            val childId = childDocument.id
            val measurementDocuments =
                measurementsCollection(uid, childId).get(Source.SERVER).await()
            measurementDocuments.documents.mapNotNullTo(measurements) {
                it.toMeasurementEntity(childId)
            }
        }
        return SyncSnapshot(children, measurements)
    }
}
