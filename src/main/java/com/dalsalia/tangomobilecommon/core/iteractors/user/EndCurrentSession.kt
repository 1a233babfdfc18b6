/*
 * Use case that ends the current session through the user repository.
 */
package com.dalsalia.tangomobilecommon.core.iteractors.user

import com.dalsalia.tangomobilecommon.core.data.NexoUserRepository

class EndCurrentSession(
    private val repository: NexoUserRepository
) {
    operator fun invoke() = repository.endCurrentSession()
}
