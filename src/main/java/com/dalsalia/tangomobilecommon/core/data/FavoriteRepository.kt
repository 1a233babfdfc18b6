/*
 * Forwards every FavoriteDataSource call to the given source through Kotlin class delegation.
 */
package com.dalsalia.tangomobilecommon.core.data

class FavoriteRepository(
    dataSource: FavoriteDataSource
) : FavoriteDataSource by dataSource
