/*
 * Hosts the login flow: it shows the product name from the injected data source, asks the users
 * view model for the stored users, and once that callback delivers the list, places one login
 * fragment in the container. Subclasses opt into the user chooser by overriding showUserChooser;
 * the base version returns false, so it always shows the identity providers. The sign-in listener
 * callbacks do nothing here and are left for subclasses to override.
 */
package com.dalsalia.tangomobilecommon.login.ui.activities

import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dalsalia.tangomobilecommon.core.model.NxUser
import com.dalsalia.tangomobilecommon.login.R
import com.dalsalia.tangomobilecommon.login.ui.fragments.IdentityProvidersFragment
import com.dalsalia.tangomobilecommon.login.ui.fragments.UserChooserFragment
import com.dalsalia.tangomobilecommon.login.utils.LoginDataSource
import com.dalsalia.tangomobilecommon.login.utils.LoginSignInListener
import com.dalsalia.tangomobilecommon.login.viewmodels.UsersViewModel

open class NexoTokenProviderActivity(val dataSource: LoginDataSource) : AppCompatActivity(),
    LoginSignInListener {

    private lateinit var title: TextView
    private val viewModel: UsersViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nexo_token_provider)
        title = findViewById(R.id.appTitle)
        title.text = dataSource.tangoProductName
        // The fragment is chosen only inside the callback, so the container stays empty until the
        // users arrive. A non-empty list with showUserChooser true gives the chooser; an empty
        // list or false gives the identity providers.
        viewModel.getUsers {
            if (it.isNotEmpty()) {
                if (showUserChooser()) {
                    setFragment(UserChooserFragment())
                } else {
                    setFragment(IdentityProvidersFragment())
                }
            } else {
                setFragment(IdentityProvidersFragment())
            }
        }
    }

    /**
     * The first login fragment is not added to the back stack, so Back on it closes the activity
     * instead of leaving the container empty.
     */
    private fun setFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.loginFragmentContainer, fragment)
            .commit()
    }

    /**
     * Override point checked only when users exist; returning true shows the chooser instead of
     * the provider list.
     */
    protected open fun showUserChooser(): Boolean {
        return false
    }

    override fun onUserCreated(user: NxUser) {
    }

    override fun onUserLogOff(user: NxUser) {
    }

    override fun onUserSignIn(user: NxUser) {
    }
}
