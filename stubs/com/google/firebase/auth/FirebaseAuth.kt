// Stand-in for Firebase Auth, a sign-in service this build can't use: only what AuthManager and
// CloudSyncService call. A Google credential is accepted when its ID token is the one of the
// account Google Sign-In's stand-in handed out last; the user then has that account's id as uid.
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val account = GoogleSignIn.lastAccount?.takeIf { it.idToken != null && it.idToken == credential.idToken }
            ?: return Tasks.forException(IllegalArgumentException("Jeton Google refusé"))
        val user = FirebaseUser(account.id, account.email, account.photoUrl)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseUser internal constructor(val uid: String, val email: String?, val photoUrl: Uri?)

class AuthResult internal constructor(val user: FirebaseUser)

class AuthCredential internal constructor(internal val idToken: String?)

object GoogleAuthProvider {
    /**
     * The access token is dropped here, while the real GoogleAuthProvider keeps it in the
     * credential.
     */
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?) = AuthCredential(idToken)
}
