/*
 * Request body for a Facebook login that carries the provider's user id and token plus the shared
 * device fields, each serialized by Gson under its capitalized key.
 */
package com.dalsalia.tangomobilecommon.core.model.login

import com.google.gson.annotations.SerializedName

data class FacebookLoginBody(
    @SerializedName("Id")
    val userId: String,
    @SerializedName("Token")
    val token: String,
    @SerializedName("AppId")
    override val appId: Int,
    @SerializedName("DeviceId")
    override val deviceId: String,
    @SerializedName("DeviceName")
    override val deviceName: String,
    @SerializedName("ProviderIdentifier")
    override val providerIdentifier: Int
) : NexoRequestBody
