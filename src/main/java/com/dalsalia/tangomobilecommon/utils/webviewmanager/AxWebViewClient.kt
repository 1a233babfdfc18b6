/*
 * Handles navigation and page-load events for a WebView. whatsapp: and tel: links are handled
 * here, and all other links are deferred to an optional AxWebViewInterface listener. While a page
 * loads, the view is hidden and the progress bar shown. When the page finishes, the listener's
 * script runs; only after it completes is the listener notified, the communication script injected
 * and the view made visible. progress and phoneActionClient are set after construction and may
 * stay null.
 */
package com.dalsalia.tangomobilecommon.utils.webviewmanager

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.dalsalia.tangomobilecommon.R
import com.dalsalia.tangomobilecommon.ui.components.axwebview.AxWebViewInterface

open class AxWebViewClient(
    private val listener: AxWebViewInterface?
) : WebViewClient() {

    var progress : ProgressBar? = null
    var phoneActionClient : PhoneActionClient? = null

    override fun shouldOverrideUrlLoading(view: WebView,request: WebResourceRequest): Boolean {
        when (request.url.scheme) {
            "whatsapp" -> {
                // Both paths return true, so the WebView never tries to load a whatsapp: URL
                // itself, even when no app handles it.
                try {
                    val sendIntent = Intent(Intent.ACTION_VIEW)
                    sendIntent.data = request.url
                    view.context.startActivity(sendIntent)
                    return true
                } catch (e: ActivityNotFoundException) {
                    Log.wtf("ERROR", "Se intento abrir Whatsapp en un dispositivo sin la aplicación instalada")
                    return true
                }
            }
            "tel" -> {
                // With no phoneActionClient, the tel: link is consumed and nothing happens.
                phoneActionClient?.makeCall(request.url)
                return true
            }
        }
        // With no listener, false lets the WebView load the URL itself.
        return listener?.shouldOverrideUrlLoading(view, request.url) ?: false
    }

    @SuppressLint("NewApi")
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)

        // Falls back to an empty script so the callback below still runs and the page is still
        // shown.
        val js = listener?.getJavascript(view, url) ?: ""

        // The callback runs only once the script has been evaluated. This is the only place the
        // view becomes visible again after onPageStarted.
        view.evaluateJavascript(js) {
            listener?.onPageFinished(view, url)
            view.evaluateJavascript(view.context.getString(R.string.js_interface_communication),  null)
            progress?.visibility = View.GONE
            view.visibility = View.VISIBLE
        }

    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

        progress?.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the view's layout space while it is hidden.
        view?.visibility = View.INVISIBLE

        listener?.onUrlChanged(view!!, url!!)
        listener?.onPageStarted(view!!, url!!)
    }

    override fun onPageCommitVisible(view: WebView, url: String) {
        listener?.onPageCommitVisible(view, url)
        super.onPageCommitVisible(view, url)
    }

    /**
     * Defers to the default behaviour, which cancels the load on a certificate error.
     */
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        super.onReceivedSslError(view, handler, error)
    }
}
