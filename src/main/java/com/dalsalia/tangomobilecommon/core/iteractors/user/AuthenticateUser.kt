/*
 * Login use case that hands the login body and both callbacks straight to the repository's
 * authenticate call.
 */
package com.dalsalia.tangomobilecommon.core.iteractors.user

import com.dalsalia.tangomobilecommon.core.data.NexoUserRepository
import com.dalsalia.tangomobilecommon.core.model.NxUser
import com.dalsalia.tangomobilecommon.core.model.login.NexoLoginBody

class AuthenticateUser(
    private val repository: NexoUserRepository
) {
    /**
     * The data source alone decides which callback fires and on which thread.
     */
    operator fun invoke(body: NexoLoginBody, callback: (NxUser) -> Unit, error: (String) -> Unit) {
        repository.authenticate(body, callback, error)
    }
}
