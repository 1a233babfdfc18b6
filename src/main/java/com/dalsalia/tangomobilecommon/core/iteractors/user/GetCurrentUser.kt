/*
 * Use case that returns the current session's user from the repository, or null when it reports
 * none.
 */
package com.dalsalia.tangomobilecommon.core.iteractors.user

import com.dalsalia.tangomobilecommon.core.data.NexoUserRepository
import com.dalsalia.tangomobilecommon.core.model.NxUser

class GetCurrentUser(
    private val repository: NexoUserRepository
) {
    operator fun invoke(): NxUser? = repository.getCurrentSession()
}
