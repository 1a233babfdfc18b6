/*
 * Loads the signed-in user and ends the session, running repository work on the IO dispatcher
 * inside viewModelScope, so pending work is cancelled when the ViewModel is cleared. Results reach
 * the UI on the main thread through the LiveData value or through a callback.
 */
package com.dalsalia.tangoreportesmobile.utils

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalsalia.tangomobilecommon.core.data.NexoUserRepository
import com.dalsalia.tangomobilecommon.core.iteractors.user.EndCurrentSession
import com.dalsalia.tangomobilecommon.core.iteractors.user.GetCurrentUser
import com.dalsalia.tangomobilecommon.core.model.NxUser
import com.dalsalia.tangomobilecommon.framework.local.UsersDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel(
    application: Application
) : AndroidViewModel(application) {

    /**
     * Created once and returned by every getCurrentUser call, so observers registered earlier see
     * later loads; the value stays null until the first load posts.
     */
    private val currentUserLiveData: MutableLiveData<NxUser?> by lazy {
        MutableLiveData<NxUser?>()
    }

    /**
     * Each call starts a new lookup and returns the same LiveData at once, before the lookup
     * finishes.
     */
    fun getCurrentUser(): LiveData<NxUser?> {
        viewModelScope.launch(Dispatchers.IO) {
            // A fresh repository is built for each operation; nothing is cached between calls.
            val userRepository = NexoUserRepository(UsersDataSource(getApplication()))
            val currentUser = GetCurrentUser(userRepository).invoke()
            // postValue delivers the value on the main thread.
            currentUserLiveData.postValue(currentUser)
        }
        return currentUserLiveData
    }

    /**
     * Ends the current session in the background and runs callback only after that has finished.
     */
    fun logOff(callback: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val userRepository = NexoUserRepository(UsersDataSource(getApplication()))
            EndCurrentSession(userRepository).invoke()
            // withContext switches to the main thread, so callback may touch views.
            withContext(Dispatchers.Main) {
                callback()
            }
        }
    }
}
