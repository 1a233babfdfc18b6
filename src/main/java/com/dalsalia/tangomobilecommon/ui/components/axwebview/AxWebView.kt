package com.dalsalia.tangomobilecommon.ui.components.axwebview

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView

import com.dalsalia.tangomobilecommon.utils.webviewmanager.BlobDownloadClient
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * The web view of WebViewContainer, with JavaScript on for the Nexo pages and their bridge.
 */
@SuppressLint("SetJavaScriptEnabled")
class AxWebView(context: Context) : WebView(context) {

    /**
     * Kept here only; nothing in this class reads it.
     */
    private var bottomNavigationView: BottomNavigationView? = null

    init {
        settings.javaScriptEnabled = true
        // WebView leaves DOM storage off by default, so pages using localStorage or sessionStorage
        // need this.
        settings.domStorageEnabled = true
    }

    fun setBottomNavigationView(view: BottomNavigationView) {
        bottomNavigationView = view
    }

    /**
     * The bridge script (js_interface_communication) calls AxBridge.blobData.
     */
    @SuppressLint("JavascriptInterface")
    fun setBlobDownloadClient(client: BlobDownloadClient) {
        // The name must stay AxBridge, since the injected script calls AxBridge.blobData; only
        // methods the client marks @JavascriptInterface are reachable from the page.
        addJavascriptInterface(client, "AxBridge")
    }
}
