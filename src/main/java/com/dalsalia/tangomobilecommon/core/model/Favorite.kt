/*
 * Defines the Room favorite table and stores each favorite's application in an integer column,
 * using a converter that maps an app to its position in a shared list.
 */
package com.dalsalia.tangomobilecommon.core.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import com.dalsalia.tangomobilecommon.utils.nexo_app.AxApplications

@Entity(tableName = "favorite")
data class Favorite (
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    @ColumnInfo(name = "userId")
    val userToken: String,
    val title: String,
    @ColumnInfo(name = "appId")
    val app: AxApplication,
    @ColumnInfo(name = "desUrl")
    val url: String,
    val timestamp: Long
)

/**
 * Stores an application as its position in AxApplications.applications.
 */
class AxApplicationConverter {
    /**
     * indexOf matches on all five fields, so an app missing from the list is stored as -1.
     */
    @TypeConverter
    fun toAppId(app: AxApplication): Int = AxApplications.applications.indexOf(app)

    /**
     * Reads by position, so reordering the list changes which app a stored row loads.
     */
    @TypeConverter
    fun toApplication(appId: Int): AxApplication = AxApplications.applications[appId]
}
