/*
 * Gives the favorites modal the page's URL and title; the title is null until the async lookup
 * started in init fills it in.
 */
package com.dalsalia.tangoreportesmobile.utils

import android.webkit.WebView
import com.dalsalia.tangomobilecommon.ui.components.favorites.FavoritesModalDataSource
import com.dalsalia.tangomobilecommon.utils.instructions.Instructions

class MyFavoritesDataSource(webview: WebView): FavoritesModalDataSource {

    override var title: String? = null
        private set
    init {
        Instructions.Actions(webview).getNexoApplicationTitle {
            title = it
        }
    }
    /**
     * Read once at construction; "!!" throws if the WebView has no URL loaded.
     */
    override val url: String = webview.url!!
}
