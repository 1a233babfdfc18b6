/*
 * Checks where SplashActivity routes at launch: to login when no session is stored, and to the
 * main screen after signIn stores a current user.
 */
package com.dalsalia.tangoreportesmobile

import com.dalsalia.tangoreportesmobile.ui.activities.LoginActivity
import com.dalsalia.tangoreportesmobile.ui.activities.MainActivity
import com.dalsalia.tangoreportesmobile.ui.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    /**
     * Builds a splash screen and waits until it starts another activity, returning that activity's
     * class name.
     */
    private fun startedBySplash(): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        return waitFor { shadowOf(splash).nextStartedActivity }.component!!.className
    }

    @Test
    fun splashOpensLoginWithoutCurrentUser() {
        assertEquals(LoginActivity::class.java.name, startedBySplash())
    }

    @Test
    fun splashOpensMainForStoredCurrentUser() {
        signIn()
        assertEquals(MainActivity::class.java.name, startedBySplash())
    }
}
