/*
 * Request body for Google sign-in that sends the user's first and last name, mail, id and token
 * alongside the device fields required by NexoRequestBody.
 */
package com.dalsalia.tangomobilecommon.core.model.login

import com.google.gson.annotations.SerializedName

/**
 * A plain class rather than a data class, so equality is by reference and toString prints no field
 * values.
 */
class GoogleSignInBody(
    @SerializedName("FirstName")
    val name: String,
    @SerializedName("LastName")
    val surname: String,
    @SerializedName("Mail")
    val email: String,
    @SerializedName("Id")
    val userId: String,
    @SerializedName("Token")
    val userToken: String,
    @SerializedName("AppId")
    override val appId: Int,
    @SerializedName("DeviceId")
    override val deviceId: String,
    @SerializedName("DeviceName")
    override val deviceName: String,
    @SerializedName("ProviderIdentifier")
    override val providerIdentifier: Int
) : NexoRequestBody
