/*
 * Wires a WebViewContainer's web view to its clients and offers setters for optional helpers. The
 * init block gives the web view client the container's progress view and installs an
 * AxWebChromeClient, which setFileClient later casts back to. Other methods hand helpers to the
 * web view or its client, clear stored data, toggle pull-to-refresh and run a search setup script
 * in the loaded page.
 */
package com.dalsalia.tangomobilecommon.utils.webviewmanager

import android.os.Build
import android.webkit.CookieManager

import com.dalsalia.tangomobilecommon.ui.components.axwebview.WebViewContainer
import com.google.android.material.bottomnavigation.BottomNavigationView

open class WebViewManager(
    private val container: WebViewContainer,
    private val client: AxWebViewClient
) {
    init {
        client.progress = container.progress
        container.webview.webViewClient = client
        container.webview.webChromeClient = AxWebChromeClient()
    }

    fun clearData() {
        container.webview.apply {
            clearCache(true)
            clearHistory()
            // CookieManager is app-wide, so this removes cookies for every web view in the app,
            // not only this one.
            CookieManager.getInstance().removeAllCookies(null)
        }
    }

    fun setBottomNavigationView(view: BottomNavigationView) {
        container.webview.setBottomNavigationView(view)
    }

    fun setPhoneActionClient(client: PhoneActionClient) {
        this.client.phoneActionClient = client
    }

    fun setFileClient(client: FileChooserActionClient) {
        // Below API 26 the file client is dropped and never set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This cast holds only while the chrome client installed in init is still in place.
            val webclient = container.webview.webChromeClient as AxWebChromeClient
            webclient.fileActionClient = client
        }
    }

    fun setDownloadClient(client: AxDownloadClient) {
        container.webview.setDownloadListener(client)
    }

    fun setBlobDownloadClient(client: BlobDownloadClient) {
        container.webview.setBlobDownloadClient(client)
    }

    fun canRefresh(state: Boolean) {
        if (state) {
            // The container itself handles refresh; passing null turns pull-to-refresh off.
            container.refresh.setOnRefreshListener(container)
        } else {
            container.refresh.setOnRefreshListener(null)
        }
    }

    fun setSearchFilter() {
        container.webview.evaluateJavascript("axNexo.search.headers = { 'AX_APP_TYPE': 'MOBILE' }; axNexo.search.init();", null)
    }
}
