/*
 * Room database holding the NxUser and Favorite tables at schema version 1, with
 * AxApplicationConverter registered for fields Room cannot store directly; Room generates the
 * implementation and both DAO accessors.
 */
package com.dalsalia.tangomobilecommon

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.dalsalia.tangomobilecommon.core.model.AxApplicationConverter
import com.dalsalia.tangomobilecommon.core.model.Favorite
import com.dalsalia.tangomobilecommon.core.model.NxUser
import com.dalsalia.tangomobilecommon.framework.local.FavoritesDao
import com.dalsalia.tangomobilecommon.framework.local.NxUsersDao

/**
 * Changing either entity's columns needs a higher version, and the builder in NexoApplication then
 * drops and recreates the tables instead of migrating.
 */
@Database(
    entities = [NxUser::class, Favorite::class],
    version = 1
)
@TypeConverters(AxApplicationConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun usersDao(): NxUsersDao

    abstract fun favoritesDao(): FavoritesDao
}
