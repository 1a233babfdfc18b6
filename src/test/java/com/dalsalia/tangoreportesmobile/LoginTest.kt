/*
 * Robolectric tests of the login screen against a mock server. Each test starts LoginActivity with
 * scripted replies and then drives the providers, the email form or a provider's result intent. It
 * checks the modal shown, the request sent, the stored session or that MainActivity opens. Helpers
 * wait on the UI rather than sleeping, and the server is shut down after every test.
 */
package com.dalsalia.tangoreportesmobile

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.activity.viewModels
import com.dalsalia.tangomobilecommon.core.model.NxUser
import com.dalsalia.tangomobilecommon.core.model.login.NexoLoginBody
import com.dalsalia.tangomobilecommon.login.framework.internet.NexoUserService
import com.dalsalia.tangomobilecommon.login.ui.fragments.WebViewProviderFragment
import com.dalsalia.tangomobilecommon.login.viewmodels.LoginViewModel
import com.dalsalia.tangomobilecommon.ui.components.axwebview.WebViewContainer
import com.facebook.AccessToken
import com.facebook.internal.FacebookInitProvider
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dalsalia.tangomobilecommon.framework.local.UsersDataSource
import com.dalsalia.tangomobilecommon.login.ui.components.identity_providers.IdentityProviders
import com.dalsalia.tangomobilecommon.ui.components.message_modal.MessageModal
import com.dalsalia.tangomobilecommon.ui.components.progress_modal.ProgressModal
import com.dalsalia.tangoreportesmobile.ui.activities.LoginActivity
import com.dalsalia.tangoreportesmobile.ui.activities.MainActivity
import com.google.android.material.textfield.TextInputLayout
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class LoginTest : AppTest() {
    private var server: MockWebServer? = null
    private lateinit var controller: ActivityController<LoginActivity>

    @After
    fun stopServer() {
        server?.shutdown()
    }

    /**
     * Extra routes follow the default providers and profile replies. The email test passes a
     * second /user/profile and expects that one to be served, so a later pair must win.
     */
    private fun login(vararg routes: Pair<String, okhttp3.mockwebserver.MockResponse>): LoginActivity {
        server = nexoServer("/providers" to reply(ALL_PROVIDERS), "/user/profile" to reply(PROFILE), *routes)
        // A device always has an ANDROID_ID; Robolectric's has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // The controller is kept so the web sign-in test can recreate the activity.
        controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        return controller.get()
    }

    /**
     * Waits for all four provider buttons; the tests then click child 0 for Google, 1 for Facebook
     * and 2 for Yahoo.
     */
    private fun providers(activity: FragmentActivity): IdentityProviders =
        waitFor { activity.findViewById<IdentityProviders>(com.dalsalia.tangoreportesmobile.R.id.identityProviders)?.takeIf { it.childCount == 4 } }

    /** Waits until [activity] opens MainActivity (past any sign-in screen it started first). */
    private fun assertOpensMain(activity: FragmentActivity) =
        waitFor { shadowOf(activity).nextStartedActivity?.takeIf { it.component!!.className == MainActivity::class.java.name } }

    private fun modalText(activity: FragmentActivity): String {
        // Takes the first message modal once its view exists and reads its body text.
        val modal = waitFor { activity.supportFragmentManager.fragments.filterIsInstance<MessageModal>().firstOrNull()?.view }
        return modal.findViewById<TextView>(com.dalsalia.tangoreportesmobile.R.id.messageInfo).text.toString()
    }

    @Test
    fun loginScreenShowsProductNameHeroAndProviders() {
        val activity = login()
        providers(activity)
        assertEquals("reportes", activity.findViewById<TextView>(R.id.appTitle).text)
        assertNotNull(activity.findViewById<ImageView>(R.id.heroImage).drawable)
    }

    @Test
    fun noEnabledProviderHidesTheirContainer() {
        // Every provider is disabled, so the screen must hide the provider area.
        server = nexoServer("/providers" to reply("""{"Android": {"Google": false, "Facebook": false, "Yahoo": false, "Microsoft": false}}"""))
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        waitUntil { activity.findViewById<View>(R.id.providersContainer)?.visibility == View.GONE }
    }

    private fun emailForm(activity: LoginActivity): Pair<TextInputLayout, TextInputLayout> {
        providers(activity)
        // Pressing submit on the provider screen is what brings up the email and password fields.
        activity.findViewById<View>(R.id.submitButton).performClick()
        return waitFor { activity.findViewById<TextInputLayout>(R.id.emailLayout) } to activity.findViewById(R.id.passwordLayout)
    }

    private fun submit(activity: LoginActivity, email: String, password: String) {
        val (emailLayout, passwordLayout) = emailForm(activity)
        emailLayout.editText!!.setText(email)
        passwordLayout.editText!!.setText(password)
        activity.findViewById<View>(R.id.submitButton).performClick()
    }

    @Test
    fun emailLoginStoresCurrentUserWithoutPictureAndOpensMain() {
        // Replacing the quoted image value with JSON null makes the stored user come back without
        // a picture.
        val activity = login("/user/authenticate" to reply("""{"Result": 0, "Data": "token-ana"}"""),
            "/user/profile" to reply(PROFILE.replace("\"img\"", "null")))
        submit(activity, "ana@example.com", "ana123")
        assertOpensMain(activity)
        val user = UsersDataSource(activity).getCurrentSession()!!
        assertEquals("ana@example.com", user.email)
        assertNull(user.image)
    }

    @Test
    fun unreadableProfileShowsErrorInsteadOfSigningIn() {
        // Authentication succeeds, but the profile request fails with 500 and an empty body.
        val activity = login("/user/authenticate" to reply("""{"Result": 0, "Data": "token-ana"}"""), "/user/profile" to reply("", 500))
        submit(activity, "ana@example.com", "ana123")
        assertEquals(activity.getString(R.string.request_error_message), modalText(activity))
        // The progress modal must be gone once the error is shown.
        waitUntil { activity.supportFragmentManager.fragments.none { it is ProgressModal } }
        val fragment = activity.supportFragmentManager.fragments.first()
        // Signing in by token directly must also end in a second message modal, never calling back
        // and storing no session.
        activity.viewModels<LoginViewModel>().value.webSignIn(fragment, "token-bruno") { fail() }
        waitUntil { activity.supportFragmentManager.fragments.filterIsInstance<MessageModal>().size == 2 }
        assertNull(UsersDataSource(activity).getCurrentSession())
    }

    @Test
    fun refusedLoginShowsServerMessage() {
        // A nonzero Result makes Data the message shown to the user.
        val activity = login("/user/authenticate" to reply("""{"Result": 1, "Data": "Usuario o contraseña incorrectos"}"""))
        submit(activity, "ana@example.com", "wrong")
        assertEquals("Usuario o contraseña incorrectos", modalText(activity))
        assertNull(UsersDataSource(activity).getCurrentSession())
    }

    @Test
    fun validatorShowsEmptyAndBadMailErrors() {
        val activity = login()
        val (emailLayout, passwordLayout) = emailForm(activity)
        val submit = activity.findViewById<View>(R.id.submitButton)
        // Submitting empty fields flags both as empty.
        submit.performClick()
        assertEquals(activity.getString(R.string.login_error_empty_text), emailLayout.error)
        assertEquals(activity.getString(R.string.login_error_empty_text), passwordLayout.error)
        emailLayout.editText!!.setText("ana at example")
        passwordLayout.editText!!.setText("x")
        // A malformed address flags only the email; the password error clears once the field has
        // text.
        submit.performClick()
        assertEquals(activity.getString(R.string.login_error_character_error), emailLayout.error)
        assertNull(passwordLayout.error)
        // Drains recorded requests until a one-second wait yields none, then checks that neither
        // submit reached authentication.
        assertTrue(generateSequence { server!!.takeRequest(1, java.util.concurrent.TimeUnit.SECONDS) }.none { it.path == "/user/authenticate" })
    }

    @Test
    fun googleSignInValidatesAccountAndOpensMain() {
        // The validate route replies with the token as a JSON string.
        val activity = login("/user/validate" to reply("\"token-ana\""))
        providers(activity).getChildAt(0).performClick()
        val started = waitFor { shadowOf(activity).nextStartedActivityForResult }
        // The account carries the email that the validate request must send.
        val account = GoogleSignInAccount.zaa("ana-google-id", "id-token", "ana@example.com", "Ana Gómez", "Ana", "Gómez", null, 0L, "ana", emptySet())
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        assertOpensMain(activity)
        val body = generateSequence { server!!.takeRequest() }.first { it.path == "/user/validate" }.body.readUtf8()
        // The body must name the account's email and provider identifier 1.
        assertTrue(body, body.contains("\"Mail\":\"ana@example.com\"") && body.contains("\"ProviderIdentifier\":1"))
    }

    @Test
    fun googleCancelShowsNothingOtherErrorsShowModal() {
        val activity = login()
        // The first code must show no modal and the second must show one. The order matters
        // because a modal from an earlier pass stays in the fragment list.
        for (code in listOf(12501, 10)) {
            providers(activity).getChildAt(0).performClick()
            val started = waitFor { shadowOf(activity).nextStartedActivityForResult }
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, Intent().putExtra("googleSignInStatus", Status(code)))
            // Runs the posted result handling before checking for a modal.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(code == 10, activity.supportFragmentManager.fragments.any { it is MessageModal })
        }
    }

    @Test
    fun facebookSignInValidatesTokenAndOpensMain() {
        // Registers the provider that initializes the Facebook SDK before the login screen uses
        // it.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.dalsalia.tangoreportesmobile.FacebookInitProvider")
        val activity = login("/user/validate" to reply("\"token-bruno\""))
        providers(activity).getChildAt(1).performClick()
        val started = waitFor { shadowOf(activity).nextStartedActivityForResult }
        // Recovers the login request the SDK placed in the started intent.
        val request = started.intent.getBundleExtra(LoginFragment.REQUEST_KEY)!!.getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
        // A token for the request's application and permissions, delivered below as a successful
        // result.
        val token = AccessToken("fb-token", request.applicationId, "bruno-facebook-id", request.permissions, null, null, null, null, null, null)
        val result = Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
        assertOpensMain(activity)
    }

    @Test
    fun yahooWebSignInLoadsProviderPageAndSignsInFromPortalRedirect() {
        providers(login()).getChildAt(2).performClick()
        fun dialogWebView() = waitFor { controller.get().supportFragmentManager.fragments.filterIsInstance<WebViewProviderFragment>().firstOrNull()?.view }
            .findViewById<WebViewContainer>(R.id.webviewContainer).webview
        val first = dialogWebView()
        // Recreating the activity must restore the provider dialog, and its new web view loads the
        // same page again.
        controller.recreate()
        val (activity, webview) = controller.get() to dialogWebView()
        val url = activity.getString(R.string.web_identity_providers) + "?logOnType=1&keep=False&identifier=Yahoo&appId=9"
        assertEquals(url, shadowOf(first).lastLoadedUrl)
        assertEquals(url, shadowOf(webview).lastLoadedUrl)
        // The provider page cannot open a file chooser.
        assertFalse(webview.webChromeClient!!.onShowFileChooser(webview, { }, null))
        val client = webview.webViewClient
        // Mail links, a different host carrying a token and another portal path all load normally.
        // The portal root and a portal address with a token are taken over, and the token one
        // signs in.
        assertFalse(client.shouldOverrideUrlLoading(webview, request("mailto:soporte@portal.example")))
        assertFalse(client.shouldOverrideUrlLoading(webview, request("https://evilportal.example/?token=t")))
        assertFalse(client.shouldOverrideUrlLoading(webview, request("https://portal.example/login")))
        assertTrue(client.shouldOverrideUrlLoading(webview, request("https://portal.example/")))
        assertTrue(client.shouldOverrideUrlLoading(webview, request("https://www.portal.example/?token=token-ana")))
        assertOpensMain(activity)
        // The session becomes the user stored for the redirect's token.
        assertEquals(UsersDataSource(activity).getUser("token-ana"), UsersDataSource(activity).getCurrentSession())
    }


    @Test
    fun webSignInPrefersStoredUserOverServerProfile() {
        // The server profile carries a different name, so a match proves the stored user was used.
        val activity = login("/user/profile" to reply(PROFILE.replace("Ana", "Otra")))
        val stored = NxUser("Ana", "Gómez", "ana@example.com", null, "token-ana")
        UsersDataSource(activity).setUser(stored)
        val fragment = waitFor { activity.supportFragmentManager.fragments.firstOrNull() }
        var signedIn: NxUser? = null
        activity.viewModels<LoginViewModel>().value.webSignIn(fragment, "token-ana") { signedIn = it }
        assertEquals(stored, waitFor { signedIn })
    }

    @Test
    fun nexoUserServiceReportsRefusalsAndMissingServer() {
        // The refusal comes as a 401 with the message as a JSON string.
        val activity = login("/user/validate" to reply("\"No hay un usuario para esa cuenta\"", 401))
        val service = NexoUserService(activity)
        val body = NexoLoginBody("ana@example.com", "x", 9, "device-1", "phone", 0)
        var message: String? = null
        service.validate(body, { fail() }) { message = it }
        // The message arrives unquoted, and the assert reads it as soon as the call returns.
        assertEquals("No hay un usuario para esa cuenta", message)
        // With the server gone, the message is the generic request error followed by a space and
        // further detail.
        server!!.shutdown()
        service.authenticate(body, { fail() }) { message = it }
        assertTrue(message!!.startsWith(activity.getString(R.string.request_error_message) + " "))
    }
}
