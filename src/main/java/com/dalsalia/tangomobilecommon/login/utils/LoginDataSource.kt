/*
 * Declares what a host app supplies to the login flow: an optional hero image and app id, a
 * product name and the sign-in clients for Facebook and Google.
 */
package com.dalsalia.tangomobilecommon.login.utils

import android.app.Activity
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignInClient

interface LoginDataSource {

    /**
     * When appId is null the web sign-in fragment falls back to a default.
     */
    val heroImage:Int?
    val appId: Int?
    val tangoProductName: String
    val facebookLoginManager: LoginManager

    fun getGoogleSignInClient(activity: Activity): GoogleSignInClient

}
