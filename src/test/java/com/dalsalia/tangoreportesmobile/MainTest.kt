/*
 * Robolectric tests for the signed-in main screen, whose ReportesFragment hosts a web view,
 * covering loading, theming, back handling, log-off, downloads, phone links, the file input and
 * modal restoration. Two doubles support them: a WebView shadow whose loading progress the test
 * sets through a companion value, and a media-store provider that records each inserted row in a
 * companion list and backs it with a cache file. MainTest signs in and builds the activity lazily,
 * so nothing exists until a test first touches it. Tests then call the web view's clients, menu or
 * bridge directly, and use waitFor to idle the main looper until background work shows a result.
 */
package com.dalsalia.tangoreportesmobile

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalsalia.tangomobilecommon.framework.local.UsersDataSource
import com.dalsalia.tangomobilecommon.ui.components.actions_modal.ImageActionModal
import com.dalsalia.tangomobilecommon.ui.components.message_modal.MessageModal
import com.dalsalia.tangomobilecommon.ui.components.progress_modal.ProgressModal
import com.dalsalia.tangomobilecommon.ui.components.request_permissions_modal.RequestPermissionsModal
import com.dalsalia.tangomobilecommon.utils.webviewmanager.BlobDownloadClient
import com.dalsalia.tangoreportesmobile.ui.activities.LoginActivity
import com.dalsalia.tangoreportesmobile.ui.activities.MainActivity
import com.dalsalia.tangoreportesmobile.ui.fragments.ReportesFragment
import com.dalsalia.tangoreportesmobile.utils.MyFavoritesDataSource
import com.dalsalia.tangoreportesmobile.viewmodels.HomeViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.io.FileNotFoundException

/** The web engine's side of page loading progress, which Robolectric's web view lacks. */
@Implements(WebView::class)
class LoadingWebViewShadow : ShadowWebView() {
    /**
     * Replaces WebView.getProgress, so code that asks how far a page has loaded gets whatever the
     * test last put in the companion value.
     */
    @Implementation
    protected fun getProgress() = progress

    /**
     * The value lives in the companion, so every shadowed WebView reports the same number, and a
     * test sets it before acting.
     */
    companion object {
        var progress = 0
    }
}

/** The media store's side of saving a download: each inserted row is a file in the test's cache. */
class TestMediaProvider : ContentProvider() {
    /**
     * When true, openFile throws FileNotFoundException instead of opening a file; the camera case
     * of the file input test uses this.
     */
    var full = false
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows += values!!
        return Uri.withAppendedPath(uri, rows.size.toString())
    }
    /**
     * The file is found only from the URI's last segment, so any URI ending in "1" reaches the
     * same cache file.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        if (full) throw FileNotFoundException("no space left") else ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))
    /**
     * Queries, type lookups, deletes and updates do nothing.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

    companion object {
        /**
         * Kept in the companion so rows survive whichever provider instance setupContentProvider
         * creates; the blob tests clear it before saving.
         */
        val rows = mutableListOf<ContentValues>()
        /**
         * The !! throws if the URI has no path segment.
         */
        fun file(uri: Uri) = File(RuntimeEnvironment.getApplication().cacheDir, uri.lastPathSegment!!)
    }
}

/**
 * Every WebView in these tests gets the settable progress shadow.
 */
@Config(shadows = [LoadingWebViewShadow::class])
class MainTest : AppTest() {
    /**
     * signIn runs first so MainActivity finds a stored session; setup() then drives the activity
     * through creation to a visible, resumed state.
     */
    private val controller by lazy {
        signIn()
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }
    private val activity: MainActivity by lazy { controller.get() }
    /**
     * single() fails the test unless exactly one ReportesFragment is attached.
     */
    private val fragment by lazy { activity.supportFragmentManager.fragments.filterIsInstance<ReportesFragment>().single() }
    private val webview by lazy { fragment.container.webview }
    /**
     * The WebViewClient the fragment installed, read from the shadow so tests can call its
     * callbacks directly.
     */
    private val client by lazy { shadowOf(webview).webViewClient }


    /**
     * Waits for the newest dialog of type T whose view exists, i.e. one already created, not just
     * added.
     */
    private inline fun <reified T : DialogFragment> dialog(): T =
        waitFor { activity.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()?.takeIf { it.view != null } }

    /**
     * Presses accept on the permission modal, then answers the request Robolectric recorded by
     * calling onRequestPermissionsResult directly, with one result per permission asked.
     */
    private fun grantAsked(granted: Boolean) {
        dialog<RequestPermissionsModal>().requireView().findViewById<View>(R.id.acceptButton).performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        // For example, two permissions asked with granted false give [PERMISSION_DENIED,
        // PERMISSION_DENIED].
        val result = IntArray(asked.requestedPermissions.size) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, result)
    }

    /**
     * The home URL loads at once; the spinner shows when a page starts and hides only after both
     * scripts have run.
     */
    @Test
    fun loadsHomeWithProgressScriptsBridgeAndPullToRefresh() {
        assertEquals(ReportesFragment.HOME_URL, shadowOf(webview).lastLoadedUrl)
        client.onPageStarted(webview, ReportesFragment.HOME_URL, null)
        assertEquals(View.VISIBLE, fragment.container.progress.visibility)
        client.onPageFinished(webview, ReportesFragment.HOME_URL)
        val script = shadowOf(webview).lastEvaluatedJavascript
        listOf(R.string.js_header, R.string.js_prevent_back_to_nexo, R.string.js_prevent_close_search_from_web,
            R.string.js_add_margin_bottom, R.string.js_hide_user_options).forEach { assertTrue(script.contains(activity.getString(it))) }
        // Answering the first script's callback is what makes the fragment evaluate the
        // communication script, so the order of these two steps is checked here.
        shadowOf(webview).lastEvaluatedJavascriptCallback.onReceiveValue(null)
        assertEquals(activity.getString(R.string.js_interface_communication), shadowOf(webview).lastEvaluatedJavascript)
        assertEquals(View.GONE, fragment.container.progress.visibility)
        assertTrue(shadowOf(webview).getJavascriptInterface("AxBridge") is BlobDownloadClient)
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection fires a refresh without a touch gesture.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(fragment.container.refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertEquals(1, shadowOf(webview).reloadInvocations)
    }

    /**
     * A page on the vendor host sets title, status bar colour and checked icon tint; a page on an
     * unknown host leaves the title as it was.
     */
    @Test
    fun pageOfKnownApplicationThemesTheScreenAndUnknownHostLeavesIt() {
        client.onPageStarted(webview, "https://reports.vendor.example/ventas", null)
        val color = activity.getColor(R.color.reportes)
        assertEquals("Reportes", activity.supportActionBar!!.title)
        assertEquals(color, activity.window.statusBarColor)
        // The tint is read for the checked state, the one the selected bottom item shows.
        assertEquals(color, activity.bottomNavigationView.itemIconTintList!!.getColorForState(intArrayOf(android.R.attr.state_checked), 0))
        client.onPageStarted(webview, "https://elsewhere.example/", null)
        assertEquals("Reportes", activity.supportActionBar!!.title)
    }

    /**
     * Reselecting home while progress is 40 keeps the current page; at 100 it loads the home
     * address.
     */
    @Test
    fun homeReloadsOnlyOncePageHasLoaded() {
        webview.loadUrl("https://reports.vendor.example/ventas")
        LoadingWebViewShadow.progress = 40
        activity.bottomNavigationView.selectedItemId = R.id.home_item
        assertEquals("https://reports.vendor.example/ventas", shadowOf(webview).lastLoadedUrl)
        LoadingWebViewShadow.progress = 100
        activity.bottomNavigationView.selectedItemId = R.id.home_item
        assertEquals("https://reportes.example", shadowOf(webview).lastLoadedUrl)
    }

    /**
     * Sends the back key straight to onKeyDown and returns whether the activity handled it.
     */
    private fun back() = activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

    /**
     * Back closes the open search first, then the side menu, then steps back in the web history,
     * and only when none apply does it finish the activity.
     */
    @Test
    fun toolbarTogglesSearchAndMenuAndBackClosesThemBeforeHistory() {
        shadowOf(activity).clickMenuItem(R.id.search_item)
        assertEquals(activity.getString(R.string.js_action_toggle_search), shadowOf(webview).lastEvaluatedJavascript)
        shadowOf(activity).clickMenuItem(R.id.side_menu_item)
        assertEquals(activity.getString(R.string.js_action_toggle_menu), shadowOf(webview).lastEvaluatedJavascript)
        assertTrue(fragment.searchItemPressed && fragment.lateralMenuIsOpen)
        // Closing search re-sends the toggle script, so the page hides its search box too.
        assertTrue(back())
        assertFalse(fragment.searchItemPressed)
        assertEquals(activity.getString(R.string.js_action_toggle_search), shadowOf(webview).lastEvaluatedJavascript)
        back()
        assertFalse(fragment.lateralMenuIsOpen)
        // With history available, back calls goBack once and the activity stays open.
        shadowOf(webview).setCanGoBack(true)
        back()
        assertEquals(1, shadowOf(webview).goBackInvocations)
        assertFalse(activity.isFinishing)
        shadowOf(webview).setCanGoBack(false)
        back()
        assertTrue(activity.isFinishing)
    }

    /**
     * token-ana is the default user signIn stored, so both its session and its stored record must
     * be gone.
     */
    @Test
    fun logOffRemovesUserAndOpensLogin() {
        shadowOf(activity).clickMenuItem(R.id.log_off_item)
        assertEquals(LoginActivity::class.java.name, waitFor { shadowOf(activity).nextStartedActivity }.component!!.className)
        assertTrue(activity.isFinishing)
        val users = UsersDataSource(activity)
        assertNull(users.getCurrentSession())
        assertNull(users.getUser("token-ana"))
    }

    /**
     * No signIn here, so there is no current user; the callback notes whether it ran on the main
     * looper, and waitFor fails by timeout if it never runs.
     */
    @Test
    fun logOffWithoutCurrentUserStillEndsSessionOnTheMainThread() {
        var onMainThread: Boolean? = null
        HomeViewModel(RuntimeEnvironment.getApplication()).logOff { onMainThread = Looper.myLooper() == Looper.getMainLooper() }
        assertEquals(true, waitFor { onMainThread })
    }

    /**
     * A blob: link makes no DownloadManager request; a normal link does, titled from the
     * Content-Disposition filename and sending the page's cookie.
     */
    @Test
    fun fileLinkDownloadsWithPageCookiesAndBlobLinksAreLeftToTheBridge() {
        val manager = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        val downloads = shadowOf(webview).downloadListener
        downloads.onDownloadStart("blob:https://reports.vendor.example/1", "ua", "", "application/pdf", 1)
        assertEquals(0, manager.requestCount)
        CookieManager.getInstance().setCookie("https://reports.vendor.example/", "session=s1; Secure")
        downloads.onDownloadStart("https://reports.vendor.example/r.pdf", "ua", "attachment; filename=r.pdf", "application/pdf", 1)
        val request = shadowOf(manager.getRequest(0))
        assertEquals("r.pdf", request.title)
        // Only the name=value pair reaches the header, not the Secure attribute, and it must be
        // the request's single header.
        assertEquals("Cookie" to "session=s1", request.requestHeaders.single().let { it.first to it.second })
    }

    /**
     * Sends one payload through the bridge and returns the most recently inserted row.
     */
    private fun saved(base64: String, name: String): ContentValues {
        (shadowOf(webview).getJavascriptInterface("AxBridge") as BlobDownloadClient).blobData(base64, name)
        return waitFor { TestMediaProvider.rows.lastOrNull() }
    }

    /**
     * Permission is not held, so the bridge first shows the permission modal and saves only after
     * the grant.
     */
    @Test
    fun blobDownloadAsksPermissionSavesNotifiesAndConfirms() {
        TestMediaProvider.rows.clear()
        Robolectric.setupContentProvider(TestMediaProvider::class.java, "media")
        (shadowOf(webview).getJavascriptInterface("AxBridge") as BlobDownloadClient).blobData("data:application/octet-stream;base64,JVBERg==", "r/1.pdf")
        grantAsked(true)
        val row = waitFor { TestMediaProvider.rows.lastOrNull() }
        // The slash in "r/1.pdf" becomes an underscore, and the row is typed application/pdf
        // though the data URL says octet-stream.
        assertEquals("r_1.pdf", row.getAsString("_display_name"))
        assertEquals("application/pdf", row.getAsString("mime_type"))
        assertEquals("%PDF", TestMediaProvider.file(Uri.parse("content://media/external/file/1")).readText())
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals("r_1.pdf", shadowOf(notifications.single()).contentTitle)
        // Exactly one notification, titled with the saved name, whose content intent must be
        // immutable.
        assertTrue(shadowOf(notifications.single().contentIntent).isImmutable)
        assertEquals("Se descargó el archivo", dialog<MessageModal>().requireView().findViewById<TextView>(R.id.messageInfo).text)
    }

    /**
     * With storage permission already held, no modal appears and each payload saves directly.
     */
    @Test
    fun blobDataFormsGiveNameAndTypeWhenPermissionIsHeld() {
        TestMediaProvider.rows.clear()
        Robolectric.setupContentProvider(TestMediaProvider::class.java, "media")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val xlsx = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        // Sanitising and naming: "Ventas/2023" becomes "Ventas_2023" and gains the .xlsx extension
        // matching the data URL type.
        saved("data:$xlsx;base64,UEs=", "Ventas/2023").let {
            assertEquals("Ventas_2023.xlsx", it.getAsString("_display_name"))
            assertEquals(xlsx, it.getAsString("mime_type"))
        }
        assertEquals("application/pdf", saved("JVBERg==", "informe.pdf").getAsString("mime_type"))
        // Without a data URL prefix or an extension, the type still comes out as the spreadsheet
        // type.
        assertEquals(xlsx, saved("UEs=", "informe").getAsString("mime_type"))
        assertTrue(activity.supportFragmentManager.fragments.none { it is RequestPermissionsModal })
        (shadowOf(webview).getJavascriptInterface("AxBridge") as BlobDownloadClient).blobData("JVBERi0xL", "x.pdf")
        // The last payload is not saved; waiting for the progress modal to close makes sure the
        // message read is this save's outcome.
        waitUntil { activity.supportFragmentManager.fragments.none { it is ProgressModal } }
        assertEquals("No se pudo descargar el archivo", dialog<MessageModal>().requireView().findViewById<TextView>(R.id.messageInfo).text)
    }

    /**
     * Drains started activities, skipping those that are not ACTION_VIEW; gives null once none
     * remain.
     */
    private fun opened() = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }

    /**
     * The client takes over tel: and whatsapp: links, returning true, and leaves https pages to
     * the web view, returning false.
     */
    @Test
    fun phoneLinkAsksCallPermissionThenDialsAndWhatsappOpensItsIntent() {
        assertTrue(client.shouldOverrideUrlLoading(webview, request("tel:1155550000")))
        grantAsked(true)
        assertEquals(Uri.parse("tel:1155550000"), opened()!!.data)
        assertTrue(client.shouldOverrideUrlLoading(webview, request("whatsapp://send?phone=1155550000")))
        opened()!!.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("whatsapp", it.data!!.scheme)
        }
        assertFalse(client.shouldOverrideUrlLoading(webview, request("https://reports.vendor.example/otra")))
    }

    /**
     * Dialling never depends on the permission answer: denied, interrupted and already held all
     * still open the dialer.
     */
    @Test
    fun refusedOrInterruptedCallPermissionStillDialsHeldPermissionDialsAtOnceAndNoDialerIsNoCrash() {
        client.shouldOverrideUrlLoading(webview, request("tel:1"))
        grantAsked(false)
        assertEquals(Uri.parse("tel:1"), opened()!!.data)
        // The test answered that request itself, so Android still counts it open and answers the
        // next one at once as interrupted, with no results.
        client.shouldOverrideUrlLoading(webview, request("tel:2"))
        dialog<RequestPermissionsModal>().requireView().findViewById<View>(R.id.acceptButton).performClick()
        assertEquals(Uri.parse("tel:2"), opened()!!.data)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        client.shouldOverrideUrlLoading(webview, request("tel:3"))
        assertEquals(Uri.parse("tel:3"), opened()!!.data)
        // With activity checking on, an intent nothing resolves is not recorded as started, so
        // opened() is null and the test passing shows the failure is handled.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        client.shouldOverrideUrlLoading(webview, request("tel:4"))
        assertNull(opened())
    }

    /** Opens the page's file input, taps [button] and hands back [result]; gives what reached the page. */
    private fun chooseFile(button: Int, result: Intent?, action: String? = null): List<Uri> {
        var chosen: Array<Uri>? = null
        // A true result means the app keeps the callback and will answer it later.
        assertTrue(shadowOf(webview).webChromeClient.onShowFileChooser(webview, ValueCallback { chosen = it }, null))
        dialog<ImageActionModal>().requireView().findViewById<View>(button).performClick()
        // A null result stands for a button that starts no activity, such as close.
        if (result != null) {
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals(action, started.intent.action)
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
        }
        // waitFor returns as soon as the callback runs; an empty array counts as an answer.
        return waitFor { chosen }.toList()
    }

    /**
     * Gallery starts ACTION_GET_CONTENT and passes the chosen URI on; close answers with nothing;
     * a camera photo that cannot be written because the provider is full also answers with
     * nothing.
     */
    @Test
    fun fileInputShowsImageChooserAndGalleryImageReachesThePage() {
        val image = Uri.parse("content://media/external/images/1")
        assertEquals(listOf(image), chooseFile(R.id.gallery, Intent().setData(image), Intent.ACTION_GET_CONTENT))
        assertEquals(emptyList<Uri>(), chooseFile(R.id.close, null))
        Robolectric.setupContentProvider(TestMediaProvider::class.java, "media").full = true
        // The camera result carries a 4×3 bitmap in the "data" extra rather than a URI.
        val photo = Intent().putExtra("data", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888))
        assertEquals(emptyList<Uri>(), chooseFile(R.id.camera, photo, MediaStore.ACTION_IMAGE_CAPTURE))
    }

    /**
     * Both a call permission modal and the image chooser are shown, then the activity is
     * recreated; both modals must come back, the permission one with its call text.
     */
    @Test
    fun modalsAreRebuiltWithTheirTextsWhenTheScreenIsRecreated() {
        client.shouldOverrideUrlLoading(webview, request("tel:1"))
        shadowOf(webview).webChromeClient.onShowFileChooser(webview, ValueCallback { }, null)
        dialog<ImageActionModal>()
        controller.recreate()
        val modal = waitFor { controller.get().supportFragmentManager.fragments.filterIsInstance<RequestPermissionsModal>().singleOrNull()?.view }
        assertEquals("Necesitamos permisos para que puedas realizar esta llamada", modal.findViewById<TextView>(R.id.messageInfo).text)
        assertTrue(controller.get().supportFragmentManager.fragments.any { it is ImageActionModal })
    }

    /**
     * Each MyFavoritesDataSource asks the page for its title by script; a JSON string gives its
     * text, and an empty string gives null.
     */
    @Test
    fun favoritesPageTitleComesFromThePageAndBlankGivesNone() {
        webview.loadUrl("https://reports.vendor.example/ventas")
        val titles = listOf("\"Ventas\"", "\"\"").map {
            // A new instance per value, so each callback answers a fresh request.
            val page = MyFavoritesDataSource(webview)
            shadowOf(webview).lastEvaluatedJavascriptCallback.onReceiveValue(it)
            page.title
        }
        assertEquals(listOf("Ventas", null), titles)
    }
}
