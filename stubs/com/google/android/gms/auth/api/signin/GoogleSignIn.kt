// Stand-in for Google Sign-In (play-services-auth), a sign-in service this build can't use: only
// what AuthManager calls. The sign-in intent is answered like the real one: the activity result's
// data carries the chosen account under EXTRA_ACCOUNT; data without an account fails.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.Serializable

object GoogleSignIn {
    const val EXTRA_ACCOUNT = "googleSignInAccount"

    /** The account of the last successful sign-in; Firebase Auth's stand-in checks tokens against it. */
    @Volatile
    internal var lastAccount: GoogleSignInAccount? = null

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient(context)

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val account = data?.getSerializableExtra(EXTRA_ACCOUNT) as? GoogleSignInAccount
            ?: return Tasks.forException(ApiException(Status(12500, "Aucun compte Google choisi")))
        lastAccount = account
        return Tasks.forResult(account)
    }
}

class GoogleSignInAccount(
    val id: String,
    val email: String?,
    val idToken: String?,
    private val photo: String? = null,
) : Serializable {
    val photoUrl: Uri? get() = photo?.let(Uri::parse)
}

class GoogleSignInOptions private constructor() {
    class Builder(@Suppress("UNUSED_PARAMETER") options: GoogleSignInOptions) {
        fun requestEmail() = this
        /**
         * This build ignores requestEmail and the given options and returns empty options, whereas
         * the real builder records the email request in what it builds.
         */
        fun build() = GoogleSignInOptions()
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}

class GoogleSignInClient internal constructor(private val context: Context) {
    val signInIntent: Intent
        get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(context.packageName)

    fun signOut(): Task<Void> {
        GoogleSignIn.lastAccount = null
        return Tasks.forResult(null)
    }
}
