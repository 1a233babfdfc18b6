/*
 * Room DAO for the favorite table. Every query filters rows by userId, which is matched against
 * the token passed in, and lists come back newest first by timestamp.
 */
package com.dalsalia.tangomobilecommon.framework.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalsalia.tangomobilecommon.core.model.Favorite

@Dao
interface FavoritesDao {
    @Query("SELECT * FROM favorite WHERE userId = :token ORDER BY timestamp DESC")
    fun getFavorites(token: String): List<Favorite>

    @Query("SELECT * FROM favorite WHERE userId = :token AND desUrl = :url LIMIT 1")
    fun getFavoriteByUrl(token: String, url: String): Favorite?

    @Query("SELECT * FROM favorite WHERE userId = :token AND appId = :app ORDER BY timestamp DESC")
    fun getFavoritesByApplication(token: String, app: Int): List<Favorite>

    /**
     * REPLACE means saving a favorite whose primary key already exists overwrites that row instead
     * of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setFavorite(favorite: Favorite)

    @Delete
    fun removeFavorite(favorite: Favorite)
}
