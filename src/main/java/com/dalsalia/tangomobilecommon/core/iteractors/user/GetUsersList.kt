/*
 * Use case that asks the repository for all stored users and hands the list to the callback.
 */
package com.dalsalia.tangomobilecommon.core.iteractors.user

import com.dalsalia.tangomobilecommon.core.data.NexoUserRepository
import com.dalsalia.tangomobilecommon.core.model.NxUser

class GetUsersList(
    private val repository: NexoUserRepository
) {
    operator fun invoke(callback: (List<NxUser>) -> Unit) = repository.getUsers(callback)
}
