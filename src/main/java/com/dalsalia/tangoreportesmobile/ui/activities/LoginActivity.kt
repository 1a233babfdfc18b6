/*
 * Login screen that passes a LoginDataSourceImpl to its NexoTokenProviderActivity base and, when
 * the base class calls onUserSignIn, opens MainActivity without forwarding any user data.
 */
package com.dalsalia.tangoreportesmobile.ui.activities

import android.content.Intent
import androidx.activity.viewModels

import com.dalsalia.tangomobilecommon.core.model.NxUser
import com.dalsalia.tangomobilecommon.login.ui.activities.NexoTokenProviderActivity
import com.dalsalia.tangomobilecommon.login.viewmodels.LoginViewModel
import com.dalsalia.tangoreportesmobile.utils.LoginDataSourceImpl

class LoginActivity: NexoTokenProviderActivity(LoginDataSourceImpl()) {

    private val viewModel: LoginViewModel by viewModels()

    override fun onUserSignIn(user: NxUser) {
        startActivity(Intent(this, MainActivity::class.java))
    }

}
