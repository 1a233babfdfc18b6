/*
 * Remote user service that talks to the user endpoints over HTTP with JSON bodies serialized by
 * Gson. validate and authenticate each post a request, pull an access token out of the reply, and
 * then call the callback form of getUser. That method posts the token to the profile endpoint and
 * builds the NxUser, and only when it yields a user does the success callback run. Every call is
 * synchronous, and failures reach the error callback as a message string built from localized
 * resources.
 */
package com.dalsalia.tangomobilecommon.login.framework.internet

import android.app.Activity
import android.util.Log

import com.dalsalia.tangomobilecommon.core.data.NexoUserDataSource
import com.dalsalia.tangomobilecommon.core.model.NxUser
import com.dalsalia.tangomobilecommon.core.model.login.NexoLoginBody
import com.dalsalia.tangomobilecommon.core.model.login.NexoRequestBody
import com.dalsalia.tangomobilecommon.login.R
import com.google.gson.Gson
import com.google.gson.JsonObject

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class NexoUserService(val activity: Activity) : NexoUserDataSource {
    override fun validate(
        body: NexoRequestBody,
        callback: (user: NxUser) -> Unit,
        error: (message: String) -> Unit
    ) {
        try {
            val mediatypeJSON = MediaType.parse("application/json; charset=utf-8")
            // The request body is the Gson JSON form of the given object, sent with a UTF-8 JSON
            // media type.
            val stringBody = RequestBody.create(mediatypeJSON, Gson().toJson(body))

            val request = Request.Builder()
                .post(stringBody)
                .url(activity.getString(R.string.nexo_user_validation))
                .build()

            val response = OkHttpClient().newCall(request).execute()

            if (response.body() != null) {
                val resString = response.body()!!.string()
                // The body is treated as a bare token; stripping quotes turns a JSON string reply
                // such as "abc" in quotes into plain abc.
                val token = resString.replace("\"", "")

                // Only status 200 counts as success; any other status passes the same stripped
                // body text to error as the message.
                if (response.code() == 200) {
                    this.getUser(token) {
                        if (it != null) {
                            callback(it)
                        } else {
                            error(activity.getString(R.string.request_error_message))
                        }
                    }
                } else {
                    error(token)
                }
            } else {
                error(activity.getString(R.string.request_error_message))
            }
        } catch (e: Exception) {
            // Any exception, whether from the network, from Gson or from the callbacks themselves,
            // is reported through error with its message appended.
            error(activity.getString(R.string.request_error_message) + " " + e.localizedMessage)
        }
    }

    override fun authenticate(
        body: NexoLoginBody,
        callback: (user: NxUser) -> Unit,
        error: (message: String) -> Unit
    ) {
        try {
            val mediatypeJSON = MediaType.parse("application/json; charset=utf-8")
            val stringBody = RequestBody.create(mediatypeJSON, Gson().toJson(body))

            val request = Request.Builder()
                .post(stringBody)
                .addHeader("Accept", "application/json; charset=utf-8")
                .url(activity.getString(R.string.nexo_user_authentication))
                .build()

            val response = OkHttpClient().newCall(request).execute()

            if (response.body() != null) {
                val responseString = response.body()!!.string()
                val jsonResponse = Gson().fromJson(responseString, JsonObject::class.java)
                // Result 0 marks success. In both cases Data is a string, holding the access token
                // on success and the error message otherwise. A missing Result or Data throws and
                // ends in the catch.
                val result = jsonResponse.get("Result").asInt

                if (result == 0) {
                    val accessToken = jsonResponse.get("Data").asString.replace("\"", "")

                    // The trailing lambda picks the callback overload of getUser, not the one
                    // returning NxUser?.
                    this.getUser(accessToken) {
                        if (it != null) {
                            callback(it)
                        } else {
                            error(activity.getString(R.string.request_error_message))
                        }
                    }
                } else {
                    error(jsonResponse.get("Data").asString.replace("\"", ""))
                }
            } else {
                error(activity.getString(R.string.request_error_message))
            }
        } catch (e: Exception) {
            error(activity.getString(R.string.request_error_message) + " " + e.localizedMessage)
        }
    }

    override fun getCurrentSession(): NxUser {
        TODO("API todavía no implementada")
    }

    override fun endCurrentSession() {
        TODO("Not yet implemented")
    }

    override fun setCurrentSession(user: NxUser) {
        TODO("Not yet implemented")
    }

    override fun getUsers(callback: (List<NxUser>) -> Unit) {
        TODO("API todavía no implementada")
    }

    /**
     * Posts the token as {"token": ...} to the profile endpoint and builds the user from Name,
     * LastName, User and ProfileImage; the callback gets null when the profile can't be read.
     */
    fun getUser(token: String, callback: (NxUser?) -> Unit) {
        try {
            // Serializes to a one-field JSON object; for example, token t1 gives {"token":"t1"}.
            val body = mapOf("token" to token)

            val mediatypeJSON = MediaType.parse("application/json; charset=utf-8")
            val stringBody = RequestBody.create(mediatypeJSON, Gson().toJson(body))

            val request = Request.Builder()
                .post(stringBody)
                .addHeader("Accept", "application/json; charset=utf-8")
                .url(activity.getString(R.string.nexo_user_profile))
                .build()

            val response = OkHttpClient().newCall(request).execute()

            // With no response body the callback is not invoked.
            if (response.body() != null) {
                val responseString = response.body()!!.string()
                val jsonResponse = Gson().fromJson(responseString, JsonObject::class.java)

                // Each field but the image must be a present JSON string; a missing field throws
                // and the callback gets null. A user without a picture has a null image.
                val name = jsonResponse.get("Name").asString
                val lastName = jsonResponse.get("LastName").asString
                val user = jsonResponse.get("User").asString
                val imageURL: String? = jsonResponse.get("ProfileImage")?.takeUnless { it.isJsonNull }?.asString

                // The token is stored on the user, so the returned NxUser carries the same token
                // that was looked up.
                callback(NxUser(name, lastName, user, imageURL, token))
            }
        } catch (e: Exception) {
            // Failures are logged at the wtf level and reported as a null user, which validate and
            // authenticate turn into the generic request error.
            Log.wtf("Error al traer el perfil del usuario", e.localizedMessage)
            callback(null)
        }
    }

    override fun setUser(user: NxUser) {
        TODO("API todavía no implementada")
    }

    override fun removeUser(user: NxUser) {
        TODO("API todavía no implementada")
    }

    override fun getUser(token: String): NxUser? {
        return null
    }
}
