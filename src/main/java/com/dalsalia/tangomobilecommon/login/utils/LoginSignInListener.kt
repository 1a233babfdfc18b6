/*
 * Callbacks a host gets when a user signs in, is created or logs off, each carrying that user.
 */
package com.dalsalia.tangomobilecommon.login.utils

import com.dalsalia.tangomobilecommon.core.model.NxUser

interface LoginSignInListener {

    fun onUserSignIn(user: NxUser)

    fun onUserCreated(user: NxUser)

    fun onUserLogOff(user: NxUser)

}
