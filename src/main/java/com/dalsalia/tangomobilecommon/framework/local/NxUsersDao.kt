/*
 * Room DAO for the user table; it lists users with the most recent lastLogin first, and an insert
 * replaces any row with the same primary key.
 */
package com.dalsalia.tangomobilecommon.framework.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalsalia.tangomobilecommon.core.model.NxUser

@Dao
interface NxUsersDao {
    @Query("SELECT * FROM user ORDER BY lastLogin DESC")
    fun getUsers(): List<NxUser>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setUser(vararg user: NxUser)

    @Delete
    fun removeUser(user: NxUser)

    @Query("SELECT * FROM user WHERE token = :token")
    fun getUserByToken(token: String): NxUser
}
