/*
 * Builds the one Room database when the process starts and exposes it through a companion property
 * that other code reads.
 */
package com.dalsalia.tangomobilecommon

import android.app.Application
import androidx.room.Room

class NexoApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // The destructive fallback wipes stored users and favorites on a version change, and
        // main-thread queries let DAO calls block the UI thread.
        database = Room.databaseBuilder(
            applicationContext, AppDatabase::class.java, "nx-database"
        )
            .fallbackToDestructiveMigration()
            .allowMainThreadQueries()
            .build()
    }

    companion object {
        /**
         * Stays null until onCreate runs, and only this class can assign it.
         */
        var database: AppDatabase? = null
            private set
    }
}
