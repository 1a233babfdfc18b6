/*
 * Builds the request bodies for three kinds of sign-in: email and password, Facebook and Google.
 * The outer class reads the device id and model once, at construction, and each inner builder
 * captures an app id and the credentials for its kind. Invoking a builder copies those, together
 * with the shared device fields, into a new body, so NexoLoginBodyBuilder(appId, email,
 * password)() yields the body directly. Each kind carries a fixed providerIdentifier: 0 for email,
 * 1 for Google and 2 for Facebook.
 */
package com.dalsalia.tangomobilecommon.login.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.dalsalia.tangomobilecommon.core.model.login.FacebookLoginBody
import com.dalsalia.tangomobilecommon.core.model.login.GoogleSignInBody
import com.dalsalia.tangomobilecommon.core.model.login.NexoLoginBody
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

class NexoRequestBodyBuilder (context: Context) {

    /**
     * Read once per outer instance; every inner builder made from it sends the same device id and
     * name.
     */
    private val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    private val deviceName = Build.MODEL

    inner class NexoLoginBodyBuilder(private val appId: Int, private val email: String, private val password: String) {

        operator fun invoke(): NexoLoginBody {
            return NexoLoginBody(
                    user = email,
                    password = password,
                    appId = appId,
                    deviceId = deviceId,
                    deviceName = deviceName,
                    providerIdentifier = 0
            )
        }
    }

    inner class FacebookLoginBodyBuilder(private val appId: Int, private val result: LoginResult) {

        /**
         * Both the user id and the token come from the access token in the login result.
         */
        operator fun invoke(): FacebookLoginBody {
            return FacebookLoginBody(
                    userId = result.accessToken.userId,
                    token = result.accessToken.token,
                    appId = appId,
                    deviceId = deviceId,
                    deviceName = deviceName,
                    providerIdentifier = 2
            )
        }
    }

    /**
     * Name, email, id and token are copied as the account returns them; one that was not
     * requested is sent empty.
     */
    inner class GoogleSignInBodyBuilder(private val appId: Int, private val result: GoogleSignInAccount) {

        operator fun invoke(): GoogleSignInBody {
            return GoogleSignInBody(
                    name = result.givenName ?: "",
                    surname = result.familyName ?: "",
                    email = result.email ?: "",
                    userId = result.id ?: "",
                    userToken = result.idToken ?: "",
                    appId = appId,
                    deviceId = deviceId,
                    deviceName = deviceName,
                    providerIdentifier = 1
            )
        }
    }
}
