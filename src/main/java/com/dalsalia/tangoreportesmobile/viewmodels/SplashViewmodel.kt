/*
 * Decides at startup whether a user is signed in by looking up the current user on an IO coroutine
 * and passing the answer to a callback.
 */
package com.dalsalia.tangoreportesmobile.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.dalsalia.tangomobilecommon.core.data.NexoUserRepository
import com.dalsalia.tangomobilecommon.core.iteractors.user.GetCurrentUser
import com.dalsalia.tangomobilecommon.framework.local.UsersDataSource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashViewmodel(application: Application) : AndroidViewModel(application) {

    fun isUserLoged(callback: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO){
            val  usersDataSource = UsersDataSource(getApplication())
            val currentUserRepo = NexoUserRepository(usersDataSource)
            val usuario = GetCurrentUser(currentUserRepo).invoke()

            // Passes true only when GetCurrentUser returns a non-null user; the callback runs on
            // the IO thread, not the main one.
            callback(usuario != null)

        }
    }
}
