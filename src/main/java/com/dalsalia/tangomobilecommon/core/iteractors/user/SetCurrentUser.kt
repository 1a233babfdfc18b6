/*
 * Use case that makes the given user the current session through the repository.
 */
package com.dalsalia.tangomobilecommon.core.iteractors.user

import com.dalsalia.tangomobilecommon.core.data.NexoUserRepository
import com.dalsalia.tangomobilecommon.core.model.NxUser

class SetCurrentUser(
    private val repository: NexoUserRepository
) {
    operator fun invoke(user: NxUser) = repository.setCurrentSession(user)
}
