/*
 * Stacks a pull-to-refresh layout that wraps the AxWebView under a centred progress bar that
 * starts hidden. onRefresh reloads the page and ends the spinner straight away, without waiting
 * for the load to finish.
 */
package com.dalsalia.tangomobilecommon.ui.components.axwebview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * The web view inside a pull-to-refresh layout, with a progress bar over it while a page loads.
 */
class WebViewContainer(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs),
    SwipeRefreshLayout.OnRefreshListener {

    val webview = AxWebView(context)
    val progress = ProgressBar(context).apply { visibility = View.GONE }
    val refresh = SwipeRefreshLayout(context).apply { addView(webview) }

    init {
        addView(refresh)
        // Added after the refresh layout so it is drawn above the page.
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    override fun onRefresh() {
        webview.reload()
        refresh.isRefreshing = false
    }
}
