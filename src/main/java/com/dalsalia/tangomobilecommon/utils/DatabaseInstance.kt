package com.dalsalia.tangomobilecommon.utils

import android.content.Context

import androidx.room.Room

import com.dalsalia.tangomobilecommon.AppDatabase

/* Esta clase nos permite acceder a la database desde
* cualquier parte de la aplicacion.*/
object DatabaseInstance {

    private var db: AppDatabase? = null

    @Synchronized
    fun getDatabase(context: Context):AppDatabase{
        // Builds the Room database on first use and caches it, so later calls reuse one instance;
        // concurrent first calls wait for each other and share it.
        return db ?: Room.databaseBuilder(context, AppDatabase::class.java, "nx-database").build().also {
            this.db = it
        }
    }

}
