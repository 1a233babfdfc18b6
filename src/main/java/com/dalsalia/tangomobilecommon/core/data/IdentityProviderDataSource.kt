/*
 * Contract for loading identity providers into a callback, where the call may throw IOException.
 */
package com.dalsalia.tangomobilecommon.core.data

import java.io.IOException

interface IdentityProviderDataSource {
    @Throws(IOException::class)
    fun getIdentityProviders(callback: IdentityProviders)
}
