package com.cybelix.app.data.repository

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cybelix.app.CybeLixApp
import com.cybelix.app.auth.AuthManager
import com.cybelix.app.cloudChildren
import com.cybelix.app.data.local.ChildEntity
import com.cybelix.app.data.local.MeasurementEntity
import com.cybelix.app.data.local.Sex
import com.cybelix.app.signInResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.Source
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SyncCoordinatorTest {
    private val app = ApplicationProvider.getApplicationContext<CybeLixApp>()
    private val uid = "user-rules"

    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()

    private fun child(id: String, name: String, updatedAt: Long) = ChildEntity(id, name, Sex.BOY, 19000L, updatedAt)

    private fun measurement(id: String, weightKg: Double, updatedAt: Long) =
        MeasurementEntity(id, "both", 19100L, weightKg, null, null, null, updatedAt)

    private suspend fun putInCloud(child: ChildEntity) = cloudChildren(uid).document(child.id).set(
        mapOf("name" to child.name, "sex" to child.sex.name, "birthDateEpochDay" to child.birthDateEpochDay, "updatedAt" to child.updatedAt)
    ).await()

    @Test
    fun newerUpdatedAtWinsEachWayAndEqualOnesStay() = runBlocking {
        AuthManager(app).handleSignInResult(signInResult(uid, "rules@example.com"))
        val childDao = app.database.childDao
        val measurementDao = app.database.measurementDao
        // Local timestamps against the cloud ones below: remote-newer 1 < 2, local-newer 3 > 2,
        // equal 2 = 2; local-only and cloud-only exist on one side only.
        childDao.upsertAll(listOf(child("remote-newer", "old", 1), child("local-newer", "local", 3), child("equal", "local", 2), child("local-only", "mine", 1)))
        listOf(child("remote-newer", "cloud", 2), child("local-newer", "cloud", 2), child("equal", "cloud", 2), child("cloud-only", "theirs", 1))
            .forEach { putInCloud(it) }
        measurementDao.upsert(measurement("m-local-newer", 4.0, 9))
        // m-cloud-only lies under child both's measurements path, while m-local-newer exists only
        // locally, so sync must move one measurement each way.
        cloudChildren(uid).document("both").collection("measurements").document("m-cloud-only")
            .set(mapOf("dateEpochDay" to 19100L, "weightKg" to 5.0, "updatedAt" to 1L)).await()
        putInCloud(child("both", "both", 1))

        app.syncCoordinator.sync()

        val local = childDao.getAllForSync().associate { it.id to it.name }
        assertEquals("cloud", local["remote-newer"])
        assertEquals("local", local["local-newer"])
        // Equal timestamps leave both sides as they were, as the cloud check for equal below
        // confirms.
        assertEquals("local", local["equal"])
        assertEquals("theirs", local["cloud-only"])
        val cloud = cloudChildren(uid).get(Source.SERVER).await().documents.associate { it.id to it.getString("name") }
        assertEquals("local", cloud["local-newer"])
        assertEquals("cloud", cloud["equal"])
        assertEquals("mine", cloud["local-only"])
        assertEquals(5.0, measurementDao.getById("m-cloud-only")?.weightKg)
        val cloudMeasurements = cloudChildren(uid).document("both").collection("measurements").get(Source.SERVER).await()
        assertEquals(setOf("m-local-newer", "m-cloud-only"), cloudMeasurements.documents.map { it.id }.toSet())
    }
}
