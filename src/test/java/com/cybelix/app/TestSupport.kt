/*
 * Holds shared test setup. appRule redirects the Architecture Components task executor, then
 * creates a compose rule that launches MainActivity. The AppRule extensions poll the semantics
 * tree for up to 10 seconds before acting, tap through Material date pickers and reach the
 * application object. Two helpers build a Google sign-in result and the Firestore path of a user's
 * children.
 */
package com.cybelix.app

import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.firestore.FirebaseFirestore
import java.util.concurrent.Executors

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * The compose rule runs the app's coroutines on a test dispatcher that resumes them on the thread
 * that finished the awaited work, Room's among them; on Android they come back to the main thread.
 * So that the code after a Room call works as there, Room's threads pass Lifecycle's main-thread
 * check and have a Looper (for Toasts).
 */
fun roomThreadsActAsMain() {
    // Each pool thread prepares a Looper once before running its worker loop, so code on it can
    // create Toasts and Handlers.
    val io = Executors.newCachedThreadPool { runnable -> Thread { Looper.prepare(); runnable.run() } }
    // Replaces the delegate for the whole process; Room and Lifecycle reach it through
    // ArchTaskExecutor.
    ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
        override fun executeOnDiskIO(runnable: Runnable) = io.execute(runnable)
        // Work meant for the main thread still goes to the real main Looper.
        override fun postToMainThread(runnable: Runnable) {
            Handler(Looper.getMainLooper()).post(runnable)
        }
        // Every thread counts as main, so main-thread assertions also pass on Room's threads.
        override fun isMainThread() = true
    })
}

fun appRule(): AppRule {
    // Installed before the rule is created, so the executor is in place by the time the rule
    // launches the activity.
    roomThreadsActAsMain()
    return createAndroidComposeRule<MainActivity>()
}

val AppRule.app: CybeLixApp get() = activity.application as CybeLixApp

/**
 * Polls until at least one node shows the text, or fails after 10 seconds; with substring the text
 * may sit inside a longer one.
 */
fun AppRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun AppRule.waitForNoText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() }

/**
 * onNodeWithText needs exactly one match, so the click fails if the text shows on two nodes.
 */
fun AppRule.clickText(text: String): SemanticsNodeInteraction {
    waitForText(text)
    return onNodeWithText(text).performClick()
}

/** The children list's add button, the one button there without text or description. */
fun AppRule.clickAddChild() {
    // onNode also needs a single match, so a second button without text or description would make
    // this fail.
    onNode(
        hasClickAction() and !hasText("", substring = true) and !hasContentDescription("", substring = true)
    ).performClick()
}

/** Fills the child form: name, sex and, through the date picker's text input, the birth date. */
fun AppRule.fillChildForm(name: String, sex: String, birthDateMmDdYyyy: String) {
    waitForText("Prénom")
    onNodeWithText("Prénom").performTextReplacement(name)
    onNodeWithText(sex).performClick()
    pickDate("Date de naissance", birthDateMmDdYyyy)
}

fun AppRule.pickDate(fieldLabel: String, mmDdYyyy: String) {
    // Clicks the clickable node inside the labelled field to open its date picker dialog, switches
    // the picker to typing, enters the digits and confirms. For example, "03152024" becomes 15
    // March 2024.
    onNode(hasClickAction() and hasAnyAncestor(hasText(fieldLabel))).performClick()
    // The switch button is found by a substring of its content description.
    onNodeWithContentDescription("Switch to text input mode", substring = true).performClick()
    onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement(mmDdYyyy)
    onNodeWithText("OK").performClick()
}

/** What Google's sign-in screen returns for the chosen account. */
fun signInResult(uid: String, email: String): Intent =
    Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, GoogleSignInAccount(uid, email, "id-token-$uid"))

/**
 * The Firestore path users/{uid}/children, which the tests use both to seed cloud children and to
 * read them back.
 */
fun cloudChildren(uid: String) = FirebaseFirestore.getInstance().collection("users").document(uid).collection("children")
