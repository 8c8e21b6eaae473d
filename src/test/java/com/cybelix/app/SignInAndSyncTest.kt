/*
 * Covers Google sign-in from the account menu, two-way sync of children with Firestore, and both
 * sign-out options. The sign-in screen is answered through Robolectric with a prepared result. The
 * cloud is read directly under users/{uid}/children, from the server, so cached data can't answer
 * in its place.
 */
package com.cybelix.app

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cybelix.app.data.local.Sex
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.Source
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class SignInAndSyncTest {
    @get:Rule
    val rule = appRule()

    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()

    private fun signInThroughTheMenu(result: Intent) {
        rule.onNodeWithContentDescription("Compte Google").performClick()
        rule.clickText("Se connecter avec Google")
        // The menu's sign-in entry starts an activity for result, and its recorded intent is
        // answered with RESULT_OK and the given result.
        val signInScreen = shadowOf(rule.activity).nextStartedActivityForResult
        rule.runOnUiThread { shadowOf(rule.activity).receiveResult(signInScreen.intent, Activity.RESULT_OK, result) }
    }

    /**
     * Maps each cloud child's name to its deleted flag, using a server read.
     */
    private fun cloudNames(uid: String) = runBlocking { cloudChildren(uid).get(Source.SERVER).await() }
        .documents.associate { it.getString("name") to it.getBoolean("deleted") }

    @Test
    fun signInSyncsBothWaysThenPushesEachChange() {
        val uid = "user-sync"
        // Seeds a child that exists only in the cloud; the next line saves one that exists only
        // locally.
        cloudChildren(uid).document("cloud-child").set(
            mapOf("id" to "cloud-child", "name" to "Maël", "sex" to "BOY", "birthDateEpochDay" to 19700L, "updatedAt" to 5L, "deleted" to false)
        )
        val local = runBlocking { rule.app.childRepository.saveChild(name = "Léna", sex = Sex.GIRL, birthDate = LocalDate.of(2024, 2, 2)) }

        signInThroughTheMenu(signInResult(uid, "parent@example.com"))
        // The status line naming the account marks sign-in as done, and a toast confirms it.
        rule.waitForText("Sauvegardé dans le cloud (parent@example.com)")
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Connecté en tant que parent@example.com" }
        rule.waitForText("Maël")
        rule.onNodeWithText("Léna").assertExists()
        // After sign-in each side holds both children, and neither is flagged as deleted.
        assertEquals(mapOf("Maël" to false, "Léna" to false), cloudNames(uid))

        runBlocking { rule.app.childRepository.deleteChild(local) }
        // The cloud is read right after deleteChild returns, with no wait. The local delete
        // arrives there as a deleted flag, not as a removed document.
        assertEquals(mapOf("Maël" to false, "Léna" to true), cloudNames(uid))
    }

    @Test
    fun aResultWithoutAnAccountFails() {
        // An empty intent carries no account, so sign-in fails with a toast and the status stays
        // local-only.
        signInThroughTheMenu(Intent())
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast()?.startsWith("Connexion échouée : ") == true }
        rule.onNodeWithText("Non connecté — données locales uniquement").assertExists()
    }

    @Test
    fun signOutKeepsLocalDataAndSignOutAndWipeEmptiesTheList() {
        runBlocking { rule.app.childRepository.saveChild(name = "Tom", sex = Sex.BOY, birthDate = LocalDate.of(2023, 5, 5)) }
        signInThroughTheMenu(signInResult("user-wipe", "tom@example.com"))
        rule.waitForText("Sauvegardé dans le cloud (tom@example.com)")

        rule.onNodeWithContentDescription("Compte Google").performClick()
        rule.clickText("Se déconnecter")
        rule.waitForText("Se déconnecter ?")
        // The match is limited to the dialog because the menu item carries the same text.
        rule.onNode(hasText("Se déconnecter") and hasAnyAncestor(isDialog())).performClick()
        rule.waitForText("Non connecté — données locales uniquement")
        // A plain sign-out keeps the local children.
        rule.onNodeWithText("Tom").assertExists()

        signInThroughTheMenu(signInResult("user-wipe", "tom@example.com"))
        rule.waitForText("Sauvegardé dans le cloud (tom@example.com)")
        rule.onNodeWithContentDescription("Compte Google").performClick()
        rule.clickText("Se déconnecter")
        // This option empties the local list as well as signing out.
        rule.clickText("Se déconnecter et effacer")
        rule.waitForText("Ajoutez un enfant pour commencer le suivi.")
        rule.onNodeWithText("Non connecté — données locales uniquement").assertExists()
        // The wipe leaves the cloud copy in place.
        assertTrue(cloudNames("user-wipe").containsKey("Tom"))
    }
}
