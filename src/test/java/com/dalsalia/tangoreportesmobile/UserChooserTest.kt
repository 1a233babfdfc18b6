/*
 * Tests the stored-user chooser on the shared login screen. ChooserLoginActivity turns the chooser
 * on and records each sign-in and log-off in fields instead of navigating. Each test stores users,
 * builds the activity and waits until the list shows one row per stored user. It then taps a row
 * and checks the recorded user, the stored session and that the identity providers fragment
 * appears.
 */
package com.dalsalia.tangoreportesmobile

import android.os.Looper
import android.view.View
import com.dalsalia.tangomobilecommon.core.model.NxUser
import com.dalsalia.tangomobilecommon.framework.local.UsersDataSource
import com.dalsalia.tangomobilecommon.login.ui.activities.NexoTokenProviderActivity
import com.dalsalia.tangomobilecommon.login.ui.components.users_chooser.UsersChooser
import com.dalsalia.tangomobilecommon.login.ui.fragments.IdentityProvidersFragment
import com.dalsalia.tangoreportesmobile.utils.LoginDataSourceImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** A login screen of a subclass that offers the stored users first. */
class ChooserLoginActivity : NexoTokenProviderActivity(LoginDataSourceImpl()) {
    var signedIn: NxUser? = null
    /**
     * Whether onUserLogOff ran on the main looper; null until it runs, so waitFor can wait on it.
     */
    var loggedOffOnMainThread: Boolean? = null
    override fun showUserChooser() = true
    override fun onUserLogOff(user: NxUser) {
        loggedOffOnMainThread = Looper.myLooper() == Looper.getMainLooper()
    }
    override fun onUserSignIn(user: NxUser) {
        signedIn = user
    }
}

class UserChooserTest : AppTest() {
    private val ana = NxUser("Ana", "Gómez", "ana@example.com", null, "token-ana")
    private val bruno = NxUser("Bruno", "Díaz", "bruno@example.com", "bruno.png", "token-bruno")

    private fun chooser(vararg users: NxUser): Pair<ChooserLoginActivity, UsersChooser> {
        users.forEach { UsersDataSource(RuntimeEnvironment.getApplication()).setUser(it) }
        val activity = Robolectric.buildActivity(ChooserLoginActivity::class.java).setup().get()
        // Waits until the list exists and holds exactly one row per stored user.
        return activity to waitFor { activity.findViewById<UsersChooser>(R.id.userChooserList)?.takeIf { it.childCount == users.size } }
    }

    private fun showsProviders(activity: ChooserLoginActivity) =
        waitUntil { activity.supportFragmentManager.fragments.any { it is IdentityProvidersFragment } }

    @Test
    fun pickingAUserSignsItInAndAnotherAccountShowsProviders() {
        val (activity, list) = chooser(ana, bruno)
        val picked = list.items[1]
        // Tapping the second row's avatar signs in the user at index 1, which must also become the
        // stored current session.
        list.getChildAt(1).findViewById<View>(R.id.avatar).performClick()
        assertEquals(picked, waitFor { activity.signedIn })
        assertEquals(picked, UsersDataSource(activity).getCurrentSession())
        activity.findViewById<View>(R.id.signInWithAnotherAccount).performClick()
        showsProviders(activity)
    }

    @Test
    fun signingOffTheLastUserShowsProviders() {
        val (activity, list) = chooser(ana)
        // Tapping the only row's text logs that user off; with no users left, the providers screen
        // follows and the stored list is empty.
        list.getChildAt(0).findViewById<View>(R.id.textContainer).performClick()
        assertEquals(true, waitFor { activity.loggedOffOnMainThread })
        showsProviders(activity)
        var users: List<NxUser>? = null
        UsersDataSource(activity).getUsers { users = it }
        assertEquals(emptyList<NxUser>(), users)
    }
}
