/*
 * Use case that asks the identity provider repository for the provider list, passing the callback
 * through unchanged.
 */
package com.dalsalia.tangomobilecommon.core.iteractors

import com.dalsalia.tangomobilecommon.core.data.IdentityProviderRepository
import com.dalsalia.tangomobilecommon.core.data.IdentityProviders
import java.io.IOException

class GetIdentityProviders(
    private val repository: IdentityProviderRepository
) {
    /**
     * Any IOException from the repository reaches the caller, because nothing here catches it.
     */
    @Throws(IOException::class)
    fun getIdentityProviders(callback: IdentityProviders) = repository.getIdentityProviders(callback)
}
