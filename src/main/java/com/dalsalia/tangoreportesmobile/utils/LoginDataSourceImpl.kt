/*
 * Supplies the shared login module with this app's sign-in settings: a Google client that requests
 * a server auth code, an ID token and the email, the Facebook LoginManager singleton, and fixed
 * values for hero image, product name and app id. Each property is a getter, so no state is held
 * in the class.
 */
package com.dalsalia.tangoreportesmobile.utils

import android.app.Activity
import com.dalsalia.tangomobilecommon.login.utils.LoginDataSource
import com.dalsalia.tangoreportesmobile.R
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

class LoginDataSourceImpl: LoginDataSource {
    /**
     * A new Google client bound to the given activity is built on every call.
     */
    override fun getGoogleSignInClient(activity: Activity): GoogleSignInClient =
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignIn.getClient(
            activity, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode("YOUR_GOOGLE_SERVER_CLIENT_ID")
                .requestIdToken("YOUR_GOOGLE_SERVER_CLIENT_ID")
                .requestEmail()
                .build()
        )

    override val facebookLoginManager: LoginManager
        get() = LoginManager.getInstance()
    override val heroImage: Int?
        get() = R.drawable.ic_reportes_blank
    override val tangoProductName: String
        get() = "reportes"
    /**
     * Returns the same constant on every read.
     */
    override val appId: Int?
        get() = 9
}
