/*
 * Local favorites store that implements FavoriteDataSource on top of the Room FavoritesDao taken
 * from the application database. Each user-scoped call passes the user's token as the userId
 * filter and hands the query result straight to the callback.
 */
package com.dalsalia.tangomobilecommon.framework.local

import android.content.Context

import com.dalsalia.tangomobilecommon.AppDatabase
import com.dalsalia.tangomobilecommon.NexoApplication
import com.dalsalia.tangomobilecommon.R
import com.dalsalia.tangomobilecommon.core.data.FavoriteDataSource
import com.dalsalia.tangomobilecommon.core.model.Favorite
import com.dalsalia.tangomobilecommon.core.model.NxUser

class FavoritesDataSource(private val context: Context) : FavoriteDataSource {
    private val database: FavoritesDao

    /**
     * Construction fails with a localized exception when the application database is not available
     * yet, so this must be created after the database is set up.
     */
    init {
        val database: AppDatabase? = NexoApplication.database
        if (database != null) {
            this.database = database.favoritesDao()
        } else {
            throw Exception(context.getString(R.string.error_database_not_initialized))
        }
    }

    override fun getFavorites(user: NxUser, callback: (List<Favorite>) -> Unit) {
        // The callback runs synchronously on the calling thread after the query returns, so the
        // caller's thread does the database work.
        callback(database.getFavorites(user.token))
    }

    override fun setFavorite(favorite: Favorite) {
        database.setFavorite(favorite)
    }

    override fun getFavoriteByUrl(user: NxUser, url: String, callback: (Favorite?) -> Unit) {
        // The callback receives null when this user has no favorite with that URL.
        callback(database.getFavoriteByUrl(user.token, url))
    }

    override fun getFavoritesByApplication(user: NxUser, app: Int, callback: (List<Favorite>) -> Unit) {
        callback(database.getFavoritesByApplication(user.token, app))
    }

    override fun removeFavorite(favorite: Favorite) {
        database.removeFavorite(favorite)
    }
}
