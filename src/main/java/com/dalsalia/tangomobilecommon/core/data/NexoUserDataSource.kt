/*
 * Contract for users and sessions, where validation and login report either a user or an error
 * message through two callbacks, the user list arrives by callback, and the current session and
 * token lookups return synchronously.
 */
package com.dalsalia.tangomobilecommon.core.data

import com.dalsalia.tangomobilecommon.core.model.NxUser
import com.dalsalia.tangomobilecommon.core.model.login.NexoLoginBody
import com.dalsalia.tangomobilecommon.core.model.login.NexoRequestBody

interface NexoUserDataSource {
    /**
     * On success the callback receives the user, and on failure error receives a message string.
     */
    fun validate(body: NexoRequestBody, callback: (NxUser) -> Unit, error: (String) -> Unit)

    fun authenticate(body: NexoLoginBody, callback: (NxUser) -> Unit, error: (String) -> Unit)

    fun getUsers(callback: (List<NxUser>) -> Unit)

    fun setUser(user: NxUser)

    fun removeUser(user: NxUser)

    fun getCurrentSession(): NxUser?

    fun setCurrentSession(user: NxUser)

    fun endCurrentSession()

    /**
     * Returns a nullable user directly, so implementations must answer without a callback.
     */
    fun getUser(token: String): NxUser?
}
