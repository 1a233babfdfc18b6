/*
 * Fetches the remote list of enabled sign-in providers and turns it into IdentityProvider entries
 * with matching icons. The response is a JSON object whose "Android" member maps provider ids to
 * booleans. Each true flag adds one entry, in the fixed order Google, Facebook, Yahoo, Microsoft.
 */
package com.dalsalia.tangomobilecommon.login.framework.internet

import android.content.Context

import com.dalsalia.tangomobilecommon.core.data.IdentityProviderDataSource
import com.dalsalia.tangomobilecommon.core.model.login.IdentityProvider
import com.dalsalia.tangomobilecommon.login.R
import com.dalsalia.tangomobilecommon.login.utils.IdentityProvidersIdentifiers
import com.google.gson.JsonParser

import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request

class IdentityProvidersService(private val context: Context) : IdentityProviderDataSource {
    @Throws(IOException::class)
    override fun getIdentityProviders(callback: (identityProviders: List<IdentityProvider>) -> Unit) {
        val identityProviders = arrayListOf<IdentityProvider>()

        val request = Request.Builder()
            .url(context.getString(R.string.identity_providers_url))
            .build()

        // execute blocks the calling thread until the response arrives, and network failures reach
        // the caller as IOException.
        val response = OkHttpClient().newCall(request).execute()
        val resString = response.body()?.string()

        // With no body the callback still runs, with an empty list.
        if (resString != null) {
            val jsonObj = JsonParser.parseString(resString).asJsonObject
            val idProvidersByPlatform = jsonObj.get("Android").asJsonObject

            // Each flag must be present: a missing key gives null from get, and reading that as a
            // boolean throws.
            if (idProvidersByPlatform.get(IdentityProvidersIdentifiers.GOOGLE.id).asBoolean) {
                identityProviders.add(IdentityProvider(IdentityProvidersIdentifiers.GOOGLE.id, R.drawable.ic_google))
            }

            if (idProvidersByPlatform.get(IdentityProvidersIdentifiers.FACEBOOK.id).asBoolean) {
                identityProviders.add(IdentityProvider(IdentityProvidersIdentifiers.FACEBOOK.id, R.drawable.ic_facebook))
            }

            if (idProvidersByPlatform.get(IdentityProvidersIdentifiers.YAHOO.id).asBoolean) {
                identityProviders.add(IdentityProvider(IdentityProvidersIdentifiers.YAHOO.id, R.drawable.ic_yahoo))
            }

            if (idProvidersByPlatform.get("Microsoft").asBoolean) {
                identityProviders.add(
                    IdentityProvider(
                        IdentityProvidersIdentifiers.MICROSOFT.id,
                        R.drawable.ic_microsoft
                    )
                )
            }
        }

        // The callback runs once per call, after all four checks.
        callback(identityProviders)
    }
}
