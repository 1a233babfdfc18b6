package com.dalsalia.tangomobilecommon.ui.components.favorites

/**
 * The page the favorites dialog is opened over.
 */
interface FavoritesModalDataSource {
    /**
     * May be null; a favorite added with a null title still gets an entry, shown as "Reportes" in
     * FavoritesTest.
     */
    val title: String?
    val url: String
}
