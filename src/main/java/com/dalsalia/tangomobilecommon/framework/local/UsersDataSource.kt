/*
 * Local user store backed by the Room NxUsersDao plus a private SharedPreferences file that
 * remembers which user's token is the current session. setCurrentSession writes the token,
 * getCurrentSession reads it back and resolves it through getUser, and endCurrentSession clears
 * it. The user record itself must already be saved with setUser for that lookup to find it.
 */
package com.dalsalia.tangomobilecommon.framework.local

import android.content.Context
import android.content.SharedPreferences

import com.dalsalia.tangomobilecommon.AppDatabase
import com.dalsalia.tangomobilecommon.NexoApplication
import com.dalsalia.tangomobilecommon.R
import com.dalsalia.tangomobilecommon.core.data.NexoUserDataSource
import com.dalsalia.tangomobilecommon.core.model.NxUser
import com.dalsalia.tangomobilecommon.core.model.login.NexoLoginBody
import com.dalsalia.tangomobilecommon.core.model.login.NexoRequestBody

class UsersDataSource(private val context: Context) : NexoUserDataSource {

    private val database: NxUsersDao
    /**
     * Holds only the current session token under the key "token"; the user data stays in the
     * database.
     */
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("token", Context.MODE_PRIVATE)

    /**
     * Throws a localized exception when the application database is unavailable, so instances must
     * be created after the database is set up.
     */
    init {
        val database: AppDatabase? = NexoApplication.database
        if (database != null) {
            this.database = database.usersDao()
        } else {
            throw Exception(context.getString(R.string.error_database_not_initialized))
        }
    }

    override fun validate(
        body: NexoRequestBody,
        callback: (user: NxUser) -> Unit,
        error: (message: String) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun authenticate(
        body: NexoLoginBody,
        callback: (user: NxUser) -> Unit,
        error: (message: String) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun getCurrentSession(): NxUser? {
        // A missing key yields null here, so no session means no database lookup.
        val token = sharedPreferences.getString("token", null)

        return if (token != null) {
            this.getUser(token)
        } else null
    }

    override fun endCurrentSession() {
        // Writing null through the editor removes the key, so the next getCurrentSession returns
        // null; apply saves in the background.
        sharedPreferences.edit().putString("token", null).apply()
    }

    override fun setCurrentSession(user: NxUser) {
        sharedPreferences.edit().putString("token", user.token).apply()
    }

    override fun getUsers(callback: (List<NxUser>) -> Unit) {
        callback(database.getUsers())
    }

    override fun getUser(token: String): NxUser? {
        return database.getUserByToken(token)
    }

    override fun setUser(user: NxUser) {
        database.setUser(user)
    }

    override fun removeUser(user: NxUser) {
        database.removeUser(user)
    }
}
