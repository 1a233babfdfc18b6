/*
 * Shows the reports web app in a WebViewContainer and acts as the AxWebViewInterface that
 * AxWebViewClient reports page events to. onViewCreated wires the clients through WebViewManager,
 * using the host MainActivity's bottom navigation, and then loads HOME_URL. After that,
 * getJavascript supplies the script for each page and onUrlChanged swaps the theme. The options
 * menu drives the page through Instructions.Actions, while two flags track the toggles.
 */
package com.dalsalia.tangoreportesmobile.ui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import com.dalsalia.tangomobilecommon.ui.components.axwebview.AxWebViewInterface
import com.dalsalia.tangomobilecommon.ui.components.axwebview.WebViewContainer
import com.dalsalia.tangomobilecommon.utils.ThemeApplicator
import com.dalsalia.tangomobilecommon.utils.instructions.Instructions
import com.dalsalia.tangomobilecommon.utils.nexo_app.AxApplications
import com.dalsalia.tangomobilecommon.utils.webviewmanager.AxDownloadClient
import com.dalsalia.tangomobilecommon.utils.webviewmanager.AxWebViewClient
import com.dalsalia.tangomobilecommon.utils.webviewmanager.BlobDownloadClient
import com.dalsalia.tangomobilecommon.utils.webviewmanager.FileChooserActionClient
import com.dalsalia.tangomobilecommon.utils.webviewmanager.PhoneActionClient
import com.dalsalia.tangomobilecommon.utils.webviewmanager.WebViewManager
import com.dalsalia.tangoreportesmobile.R
import com.dalsalia.tangoreportesmobile.ui.activities.LoginActivity
import com.dalsalia.tangoreportesmobile.ui.activities.MainActivity
import com.dalsalia.tangoreportesmobile.viewmodels.HomeViewModel

/**
 * Shows the reports web app. The page's own header and user options are hidden by the injected
 * scripts, so the action bar carries search, the side menu and log off.
 */
class ReportesFragment : Fragment(), AxWebViewInterface {

    /**
     * Set in onViewCreated; the menu handler and goBack read it, so they must not run before the
     * view exists.
     */
    lateinit var container: WebViewContainer
    /**
     * Both flags flip on every press of their menu item; they follow the presses only and are
     * never read back from the page.
     */
    var searchItemPressed = false
    var lateralMenuIsOpen = false
    private val viewModel: HomeViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this the fragment never receives onCreateOptionsMenu or onOptionsItemSelected.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_reportes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        container = view.findViewById(R.id.container)
        // This cast limits the fragment to MainActivity; any other host throws here.
        val activity = requireActivity() as MainActivity
        // AxWebViewClient takes this fragment as its AxWebViewInterface, which is how the
        // overrides below get called.
        WebViewManager(container, AxWebViewClient(this)).apply {
            setBottomNavigationView(activity.bottomNavigationView)
            setDownloadClient(AxDownloadClient(activity))
            setBlobDownloadClient(BlobDownloadClient(activity))
            setPhoneActionClient(PhoneActionClient(activity))
            setFileClient(FileChooserActionClient(activity))
            canRefresh(true)
        }
        // Runs on every view creation, so a recreated view starts again at the home page.
        container.webview.loadUrl(HOME_URL)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.reportes_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Built on each press so it always targets the container's current web view.
        val actions = Instructions.Actions(container.webview)
        when (item.itemId) {
            R.id.search_item -> {
                actions.toggleSearchBar()
                searchItemPressed = !searchItemPressed
            }
            R.id.side_menu_item -> {
                actions.toggleMenu()
                lateralMenuIsOpen = !lateralMenuIsOpen
            }
            // Once log off completes, the login screen starts and this activity finishes, so Back
            // cannot return to the signed-out reports.
            R.id.log_off_item -> viewModel.logOff {
                startActivity(Intent(requireContext(), LoginActivity::class.java))
                requireActivity().finish()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Handled items are consumed; unknown ones fall through to the default handling.
        return true
    }

    /**
     * Goes back in the page's history; with none left the screen closes.
     */
    fun goBack() {
        if (container.webview.canGoBack()) container.webview.goBack()
        else requireActivity().finish()
    }

    /**
     * Built anew for each finished page; requireContext throws if this runs after the fragment has
     * detached.
     */
    override fun getJavascript(view: WebView, url: String): String =
        Instructions.Builder(requireContext())
            .hideNexoHeader()
            .preventBackToNexo()
            .prevenCloseSearchFromWeb()
            .addMarginBottom()
            .hideUserOptions()
            .build()

    override fun onUrlChanged(view: WebView, url: String) {
        // Only URLs that match a known application change the theme; any other URL keeps the
        // current one.
        AxApplications.getApplicationByUrl(url)?.let { ThemeApplicator.setApplicationTheme(it) }
    }

    /**
     * Returning false lets the web view load every URL itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: Uri?): Boolean = false

    override fun onPageStarted(view: WebView, url: String) {
    }

    override fun onPageFinished(view: WebView, url: String) {
    }

    override fun onPageCommitVisible(view: WebView, url: String) {
    }

    companion object {
        const val HOME_URL = "https://reportes.example"
    }
}
