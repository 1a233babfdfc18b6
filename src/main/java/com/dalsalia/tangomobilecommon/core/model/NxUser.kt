/*
 * Room user table keyed by token; lastLogin defaults to epoch milliseconds when the object is
 * created, not when it is saved.
 */
package com.dalsalia.tangomobilecommon.core.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user")
data class NxUser(
    val name: String,
    val surname: String,
    val email: String,
    val image: String?,
    @PrimaryKey
    val token: String,
    val lastLogin: Long = System.currentTimeMillis()
)
