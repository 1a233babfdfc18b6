/*
 * Use case that returns whatever user, or null, the repository gives back for the token.
 */
package com.dalsalia.tangomobilecommon.core.iteractors.user

import com.dalsalia.tangomobilecommon.core.data.NexoUserRepository
import com.dalsalia.tangomobilecommon.core.model.NxUser

class GetUser(
    private val repository: NexoUserRepository
) {
    operator fun invoke(token: String): NxUser? = repository.getUser(token)
}
