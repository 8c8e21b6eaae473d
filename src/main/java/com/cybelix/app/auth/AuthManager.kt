/*
 * Sign-in runs in two steps: the caller launches the Intent from getSignInIntent, then passes the
 * returned Intent to handleSignInResult, which awaits the Google account and then the Firebase
 * sign-in. Signed-in state lives in the FirebaseAuth instance, so isSignedIn and the user
 * properties reflect it at each read.
 */
package com.cybelix.app.auth

import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import kotlinx.coroutines.tasks.await

/**
 * Signs in with a Google account, then with Firebase Auth through that account's ID token. The
 * Firebase user is the app's account: its uid keys the cloud copy.
 */
class AuthManager(context: Context) {

    private val firebaseAuth = FirebaseAuth.getInstance()

    /**
     * Built from the application context so no activity is held; requests the account's email.
     */
    private val googleSignInClient = GoogleSignIn.getClient(
        context.applicationContext,
        GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build(),
    )

    val currentUserEmail: String? get() = firebaseAuth.currentUser?.email

    val currentUserPhotoUrl: String? get() = firebaseAuth.currentUser?.photoUrl?.toString()

    fun isSignedIn(): Boolean = firebaseAuth.currentUser != null

    fun getSignInIntent(): Intent = googleSignInClient.signInIntent

    /** Throws when the result holds no Google account or Firebase Auth refuses it. */
    suspend fun handleSignInResult(data: Intent?) {
        val account = GoogleSignIn.getSignedInAccountFromIntent(data).await()
        firebaseAuth.signInWithCredential(GoogleAuthProvider.getCredential(account.idToken, null)).await()
    }

    fun signOut() {
        firebaseAuth.signOut()
        // The Google client's sign-out task isn't awaited, so signOut returns before it finishes.
        googleSignInClient.signOut()
    }
}
