/*
 * Loads, adds and removes the current user's favorites on background coroutines and publishes each
 * resulting list through one LiveData. Every operation resolves the current user, creates a
 * FavoritesDataSource and posts with postValue, because it runs off the main thread. getFavorites
 * may put an "add" entry in front of the stored list, and removeFavorite refreshes by calling
 * getFavorites once the deletion has finished.
 */
package com.dalsalia.tangomobilecommon.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dalsalia.tangomobilecommon.R
import com.dalsalia.tangomobilecommon.core.data.NexoUserRepository
import com.dalsalia.tangomobilecommon.core.iteractors.user.GetCurrentUser
import com.dalsalia.tangomobilecommon.core.model.AxApplication
import com.dalsalia.tangomobilecommon.core.model.Favorite
import com.dalsalia.tangomobilecommon.core.model.NxUser
import com.dalsalia.tangomobilecommon.framework.local.FavoritesDataSource
import com.dalsalia.tangomobilecommon.framework.local.UsersDataSource
import com.dalsalia.tangomobilecommon.utils.nexo_app.AxApplications

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FavoritesViewModel(application: Application): AndroidViewModel(application) {

    /**
     * Created lazily on first access, so observers and every later post share this single
     * instance.
     */
    val list by lazy { MutableLiveData<List<Favorite>>() }

    fun getFavorites(url: String){
        viewModelScope.launch(
            Dispatchers.IO
        ){
            val user = getCurrentUser()
            val dataSource = FavoritesDataSource(getApplication())
            dataSource.getFavorites(user){ favorites: List<Favorite> ->
                dataSource.getFavoriteByUrl(user,url){ favorite ->
                    if(favorite == null){
                        // Reached only when the url is not stored as a favorite for this user.
                        val app = AxApplications.getApplicationByUrl(url)
                        // A url with no matching application, or one that maps to NOTIFICACIONES,
                        // gets the plain list without an add entry.
                        if(app == null || app == AxApplications.NOTIFICACIONES){
                            list.postValue(favorites)
                        }else{
                            // The current app is not a favorite yet: prepend an "add" entry
                            val favoriteList = mutableListOf<Favorite>()
                            val addApplication = AxApplication("Agregar","Agregar",
                                R.color.clientes,R.drawable.ic_add,R.drawable.ic_add)
                            favoriteList.add(Favorite(0,user.token,"Agregar",addApplication,"Agregar",1))
                            // Concatenation places the add entry first, ahead of the stored
                            // favorites.
                            list.postValue(favoriteList + favorites)
                        }

                    }else{
                        list.postValue(favorites)
                    }
                }
            }
        }
    }

    fun addFavorite(url: String, title: String?){
        viewModelScope.launch(
            Dispatchers.IO
        ){
            // The !! throws when the url maps to no application, which ends this coroutine before
            // anything is stored.
            val app = AxApplications.getApplicationByUrl(url)!!
            val user = getCurrentUser()
            // A null title falls back to the application's name, and the current time in
            // milliseconds is stored with the entry.
            val favorite = Favorite(0,user.token,title ?: app.name,
                                    app,
                                    url,System.currentTimeMillis())
            val dataSource = FavoritesDataSource(getApplication())
            dataSource.setFavorite(favorite)
            // Re-reads after saving and posts the stored list directly, skipping the add-entry
            // check that getFavorites makes.
            dataSource.getFavorites(getCurrentUser()){ favorites: List<Favorite> ->
                list.postValue(favorites)
            }
        }
    }

    fun removeFavorite(favorite: Favorite,url: String){
        viewModelScope.launch{
            // withContext suspends until the removal is done, so the refresh below reads the list
            // without the deleted entry.
            withContext(Dispatchers.IO) {
                val dataSource = FavoritesDataSource(getApplication())
                dataSource.removeFavorite(favorite)
            }
            getFavorites(url)
        }
    }

    private suspend fun getCurrentUser(): NxUser {
        val repository = NexoUserRepository(UsersDataSource(getApplication()))
        val user = GetCurrentUser(repository).invoke()
        // Throws a NullPointerException when no current user is found.
        return user!!
    }
}
