package com.dalsalia.tangomobilecommon.login.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.dalsalia.tangomobilecommon.core.data.NexoUserRepository
import com.dalsalia.tangomobilecommon.core.iteractors.user.GetUsersList
import com.dalsalia.tangomobilecommon.core.iteractors.user.RemoveUser
import com.dalsalia.tangomobilecommon.core.iteractors.user.SetCurrentUser
import com.dalsalia.tangomobilecommon.core.model.NxUser
import com.dalsalia.tangomobilecommon.framework.local.UsersDataSource

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UsersViewModel(application: Application): AndroidViewModel(application) {

    /**
     * The list is loaded on the IO dispatcher, and the callback is invoked on the main thread,
     * where it may update views.
     */
    fun getUsers(callback: (List<NxUser>) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val userDataSource = UsersDataSource(getApplication())
            val userRepository = NexoUserRepository(userDataSource)
            val getUserList = GetUsersList(userRepository)
            getUserList{
                launch(Dispatchers.Main) { callback(it) }
            }
        }
    }

    fun removeUser(user: NxUser, callback: () -> Unit){
        viewModelScope.launch(Dispatchers.IO) {
            val userDataSource = UsersDataSource(getApplication())
            val userRepository = NexoUserRepository(userDataSource)
            // A user without an image has no file to delete. The file is deleted before the record
            // is removed, and a false result from delete() is ignored.
            user.image?.let { File(it).delete() }
            RemoveUser(userRepository)(user)
            launch(Dispatchers.Main) { callback() }
        }
    }

    fun setCurrentSession(user: NxUser, callback: () -> Unit){
        // Without a dispatcher, viewModelScope runs on the main thread, so callback runs there
        // after SetCurrentUser returns.
        viewModelScope.launch {
            val userDataSource = UsersDataSource(getApplication())
            val userRepository = NexoUserRepository(userDataSource)
            SetCurrentUser(userRepository)(user)
            callback()
        }
    }
}
