package com.dalsalia.tangomobilecommon.ui.components.axwebview

import android.net.Uri
import android.webkit.WebView

/**
 * What AxWebViewClient reports of a page to the screen that shows it.
 */
interface AxWebViewInterface {

    /**
     * ReportesFragment answers false for every URL, so any page, on any host, loads in the same
     * web view.
     */
    fun shouldOverrideUrlLoading(view: WebView, url: Uri?): Boolean

    /**
     * The script injected when a page finishes; null injects nothing.
     */
    fun getJavascript(view: WebView, url: String): String? = null

    fun onPageStarted(view: WebView, url: String)

    fun onPageFinished(view: WebView, url: String)

    /**
     * ReportesFragment uses this to switch the app theme to the application of the new URL.
     */
    fun onUrlChanged(view: WebView, url: String)

    fun onPageCommitVisible(view: WebView, url: String)
}
