/*
 * Exposes the signed-in user to the home screen and signs that user out. Each call builds a
 * UsersDataSource-backed NexoUserRepository inside an IO coroutine. Lookups post into one shared
 * LiveData, and sign-out reports completion through a main-thread callback.
 */
package com.dalsalia.tangoreportesmobile.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dalsalia.tangomobilecommon.core.data.NexoUserRepository
import com.dalsalia.tangomobilecommon.core.iteractors.user.EndCurrentSession
import com.dalsalia.tangomobilecommon.core.iteractors.user.GetCurrentUser
import com.dalsalia.tangomobilecommon.core.iteractors.user.RemoveUser
import com.dalsalia.tangomobilecommon.core.model.NxUser
import com.dalsalia.tangomobilecommon.framework.local.UsersDataSource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Single holder shared by every getCurrentUser call; it is created on first access and then
     * reused, so observers of an earlier result also see later refreshes.
     */
    private val currentUser: MutableLiveData<NxUser> by lazy {
        MutableLiveData<NxUser>()
    }

    /**
     * Returns the holder at once, before the lookup finishes; the value arrives later through
     * postValue from the IO thread.
     */
    fun getCurrentUser(): LiveData<NxUser> {
        viewModelScope.launch(Dispatchers.IO){
            val  usersDataSource = UsersDataSource(getApplication())
            val currentUserRepo = NexoUserRepository(usersDataSource)
            val usuario = GetCurrentUser(currentUserRepo).invoke()
            currentUser.postValue(usuario)

        }
        return currentUser
    }

    fun logOff(callback: () -> Unit){
        viewModelScope.launch(Dispatchers.IO){
            val  usersDataSource = UsersDataSource(getApplication())
            val currentUserRepo = NexoUserRepository(usersDataSource)

            try {
                // If GetCurrentUser yields null, the !! throws, and the catch below skips both
                // RemoveUser and the first EndCurrentSession; any other failure is swallowed the
                // same way.
                RemoveUser(currentUserRepo).invoke(GetCurrentUser(currentUserRepo).invoke()!!)

                EndCurrentSession(currentUserRepo).invoke()
            }catch (e: Exception){

            }
            // Runs whether or not the try block completed, so the session is ended even when
            // removal failed.
            EndCurrentSession(currentUserRepo).invoke()
            // The callback runs on the main thread, where it may update views or navigate.
            withContext(Dispatchers.Main){

                callback()
            }
        }
    }
}
