/*
 * Request body for username and password login; Gson sends the password string as given under the
 * Password key, together with the shared device fields.
 */
package com.dalsalia.tangomobilecommon.core.model.login

import com.google.gson.annotations.SerializedName

class NexoLoginBody(
    @SerializedName("User")
    val user: String,
    @SerializedName("Password")
    val password: String,
    @SerializedName("AppId")
    override val appId: Int,
    @SerializedName("DeviceId")
    override val deviceId: String,
    @SerializedName("DeviceName")
    override val deviceName: String,
    @SerializedName("ProviderIdentifier")
    override val providerIdentifier: Int
) :
    NexoRequestBody
