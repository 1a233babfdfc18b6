package com.dalsalia.tangoreportesmobile

import com.dalsalia.tangomobilecommon.core.model.NxUser
import com.dalsalia.tangomobilecommon.framework.local.UsersDataSource
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/** Idles the main looper until [value] gives non-null (background work done), failing after 10 s. */
fun <T> waitFor(value: () -> T?): T {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS)
        value()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("timed out waiting")
}

fun waitUntil(condition: () -> Boolean) = waitFor { if (condition()) true else null }

/** Stores [user] and makes it the current session, as a sign-in does. */
fun signIn(user: NxUser = NxUser("Ana", "Gómez", "ana@example.com", null, "token-ana")): NxUser {
    val users = UsersDataSource(RuntimeEnvironment.getApplication())
    users.setUser(user)
    users.setCurrentSession(user)
    return user
}
