/*
 * App and device fields that every login request body must supply.
 */
package com.dalsalia.tangomobilecommon.core.model.login

interface NexoRequestBody {
    val appId: Int
    val deviceId: String
    val deviceName: String
    val providerIdentifier: Int
}
