/*
 * Callbacks from the favorites dialog to its host: a chosen favorite's application and URL, and
 * the dialog closing.
 */
package com.dalsalia.tangomobilecommon.ui.components.favorites

import com.dalsalia.tangomobilecommon.core.model.AxApplication

interface FavoritesListener {

    fun onFavoriteItemClicked(app: AxApplication, url: String)

    fun onFavoriteModalClosed()
}
