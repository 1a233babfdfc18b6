/*
 * Contract for storing and reading a user's favorites, where every read delivers its result
 * through a callback and writes return nothing.
 */
package com.dalsalia.tangomobilecommon.core.data

import com.dalsalia.tangomobilecommon.core.model.Favorite
import com.dalsalia.tangomobilecommon.core.model.NxUser

interface FavoriteDataSource {

    /**
     * The callback receives all favorites belonging to the given user.
     */
    fun getFavorites(user: NxUser, callback: (List<Favorite>) -> Unit)

    /**
     * Same lookup, narrowed to the favorites matching the integer app.
     */
    fun getFavoritesByApplication(user: NxUser, app: Int, callback: (List<Favorite>) -> Unit)

    /**
     * Writes give no result or error back, so callers cannot tell whether they succeeded.
     */
    fun setFavorite(favorite: Favorite)

    fun removeFavorite(favorite: Favorite)

    /**
     * The callback gets null when no favorite matches the URL.
     */
    fun getFavoriteByUrl(user: NxUser, url: String, callback: (Favorite?) -> Unit)

}
