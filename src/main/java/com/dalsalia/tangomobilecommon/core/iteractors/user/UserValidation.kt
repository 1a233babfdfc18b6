/*
 * Validation use case that forwards the request body and both callbacks to the repository's
 * validate call, adding no checks of its own.
 */
package com.dalsalia.tangomobilecommon.core.iteractors.user

import com.dalsalia.tangomobilecommon.core.data.NexoUserRepository
import com.dalsalia.tangomobilecommon.core.model.NxUser
import com.dalsalia.tangomobilecommon.core.model.login.NexoRequestBody

class UserValidation(
    private val repository: NexoUserRepository
) {
    operator fun invoke(body: NexoRequestBody, callback: (NxUser) -> Unit, error: (String) -> Unit) {
        repository.validate(body, callback, error)
    }
}
