package com.dalsalia.tangoreportesmobile

import com.dalsalia.tangomobilecommon.core.model.NxUser
import com.dalsalia.tangomobilecommon.framework.local.UsersDataSource
import android.net.Uri
import android.webkit.WebResourceRequest
import androidx.lifecycle.ViewModelProvider
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Base of the app's tests: each test gets the Application that Robolectric made for it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /** androidx keeps the first Application in a static factory, which a device never outlives. */
    @Before
    fun forgetEarlierApplication() {
        // Reflection on the private field sInstance; if it is renamed, every test fails here.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
    }
}

/** Idles the main looper until [value] gives non-null (background work done), failing after 10 s. */
fun <T> waitFor(value: () -> T?): T {
    // 10 s deadline; each round runs 10 ms of main looper tasks, then sleeps 10 ms for background
    // threads.
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS)
        value()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("timed out waiting")
}

/**
 * Turns false into null, so waitFor keeps polling until the condition holds.
 */
fun waitUntil(condition: () -> Boolean) = waitFor { if (condition()) true else null }

/** Stores [user] and makes it the current session, as a sign-in does. */
fun signIn(user: NxUser = NxUser("Ana", "Gómez", "ana@example.com", null, "token-ana")): NxUser {
    val users = UsersDataSource(RuntimeEnvironment.getApplication())
    users.setUser(user)
    users.setCurrentSession(user)
    return user
}

/** A Nexo server on the port the string resources name, answering each path with its response. */
fun nexoServer(vararg routes: Pair<String, MockResponse>): MockWebServer = MockWebServer().apply {
    // Query strings are dropped before lookup: /a?b=1 matches route /a, and unmatched paths get
    // 404.
    val byPath = routes.toMap()
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) =
            byPath[request.path!!.substringBefore('?')] ?: MockResponse().setResponseCode(404)
    }
    // Fixed port 8089: a port already in use makes start fail.
    start(8089)
}

fun reply(body: String, code: Int = 200): MockResponse = MockResponse().setResponseCode(code).setBody(body)

const val ALL_PROVIDERS = """{"Android": {"Google": true, "Facebook": true, "Yahoo": true, "Microsoft": true}}"""
const val PROFILE = """{"Name": "Ana", "LastName": "Gómez", "User": "ana@example.com", "ProfileImage": "img"}"""

/** What the web engine hands a WebViewClient when a page navigates to [url]. */
fun request(url: String) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(url)
    // A main-frame navigation with a gesture, as when a link is tapped.
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
