/*
 * Starts the splash activity and follows the intent it fires to the next screen. It then lets that
 * screen's work run for at least two seconds of wall time and prints its visible view tree, with
 * resource ids and texts.
 */
package com.dalsalia.tangoreportesmobile

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsalia.tangoreportesmobile.ui.activities.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The host's part of starting the app (README): the launcher activity under Robolectric with the
 * manifest's application, then the activity the splash opened, printed. Not part of the test run:
 * `mvn -q test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val intent = waitFor { shadowOf(splash).nextStartedActivity }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(type, intent).setup().get()
        // Each pass advances the main looper and also sleeps in real time, so posted tasks and
        // other threads both get time to finish.
        repeat(100) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); Thread.sleep(20) }
        println("== ${type.simpleName}")
        print(screen.window.decorView, "")
    }

    private fun print(view: View, indent: String) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Views without a positive id print no id, and ids missing from the resources yield null
        // instead of throwing.
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotBlank() }
        if (id != null || text != null) println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${text?.let { " \"$it\"" } ?: ""}")
        // Children go one level deeper even when their parent printed nothing.
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
