/*
 * Use case that deletes the given user through the repository's removeUser call.
 */
package com.dalsalia.tangomobilecommon.core.iteractors.user

import com.dalsalia.tangomobilecommon.core.data.NexoUserRepository
import com.dalsalia.tangomobilecommon.core.model.NxUser

class RemoveUser(
    private val repository: NexoUserRepository
) {
    operator fun invoke(user: NxUser) = repository.removeUser(user)
}
