package com.dalsalia.tangomobilecommon.utils.webviewmanager

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil

class AxDownloadClient(
    private val activity: Activity
) : DownloadListener {

    /**
     * In-page blob: URLs are skipped, and nothing else happens for them. DownloadManager cannot
     * fetch in-page blob data.
     */
    override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long) {
        Log.wtf("onDownloadStart", "$url, $userAgent, $contentDisposition, $mimetype")
        if (!url.startsWith("blob:")) {
            val filename = URLUtil.guessFileName(url, contentDisposition, mimetype)
            val downloadManager: DownloadManager =
                activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val uri = Uri.parse(url)
            val request = DownloadManager.Request(uri)
            request.setMimeType(mimetype)
            request.setTitle(filename)
            request.setDescription("Se termino de descargar")
            // The file is hidden from the Downloads UI, but a notification still appears when the
            // download completes.
            request.setVisibleInDownloadsUi(false)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                filename
            )
            // DownloadManager does not share the WebView cookie store, so the session cookies are
            // passed on explicitly. They are looked up by the whole URL, so secure and path cookies
            // go too.
            request.addRequestHeader(
                "Cookie", CookieManager.getInstance()
                    .getCookie(url)
            )
            downloadManager.enqueue(request)
        }
    }
}
