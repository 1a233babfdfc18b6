package com.dalsalia.tangomobilecommon.utils.webviewmanager

import android.net.Uri
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.dalsalia.tangomobilecommon.ui.components.actions_modal.ImageActionModal

class AxWebChromeClient : WebChromeClient() {

    var fileActionClient : FileChooserActionClient? = null

    /**
     * Returning true takes over the chooser, so the callback must later be invoked; with no
     * fileActionClient nothing would invoke it, so false leaves the request to the web view.
     */
    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {

        if(filePathCallback != null){
            val imageActionModal = ImageActionModal{
                filePathCallback.onReceiveValue(it.filterNotNull().toTypedArray())
            }
            fileActionClient?.uploadFiles(imageActionModal)
        }

        return fileActionClient != null
    }

    /**
     * Returning true marks the message as handled, so the page's console output is not logged.
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        // Page console output is swallowed
        return true
    }

}
