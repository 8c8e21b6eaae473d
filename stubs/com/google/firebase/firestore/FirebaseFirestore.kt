// In-memory replacement for Cloud Firestore, a server this build can't reach: only what
// CloudSyncService calls. Documents live in this process, keyed by their path
// ("users/{uid}/children/{id}"); a collection lists the documents directly under its path.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseFirestore private constructor() {
    internal val documents = LinkedHashMap<String, Map<String, Any?>>()

    fun collection(path: String) = CollectionReference(this, path)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

enum class Source { DEFAULT, SERVER, CACHE }

class CollectionReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    fun document(id: String) = DocumentReference(firestore, "$path/$id")

    /**
     * The source is ignored and every read comes from the in-process map, whereas Firestore with
     * Source.SERVER fetches from the backend and fails when offline.
     */
    fun get(source: Source): Task<QuerySnapshot> = synchronized(firestore.documents) {
        val inCollection = firestore.documents.filterKeys { it.substringBeforeLast('/') == path }
        Tasks.forResult(QuerySnapshot(inCollection.map { (p, data) -> DocumentSnapshot(p.substringAfterLast('/'), data) }))
    }
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    fun collection(collectionPath: String) = CollectionReference(firestore, "$path/$collectionPath")

    fun set(data: Map<String, Any?>): Task<Void> {
        synchronized(firestore.documents) { firestore.documents[path] = data.toMap() }
        return Tasks.forResult(null)
    }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

class DocumentSnapshot internal constructor(val id: String, private val data: Map<String, Any?>) {
    fun getString(field: String) = data[field] as? String

    fun getLong(field: String) = (data[field] as? Number)?.toLong()

    fun getDouble(field: String) = (data[field] as? Number)?.toDouble()

    fun getBoolean(field: String) = data[field] as? Boolean
}
