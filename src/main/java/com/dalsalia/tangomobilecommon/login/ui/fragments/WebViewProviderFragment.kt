/*
 * Shows a full-screen dialog that loads an identity provider's sign-in page in a web view and
 * watches its navigations for a portal redirect carrying a token. onViewCreated builds the page
 * URL from a string resource, the provider argument and the host's app id, clears the web view's
 * data and loads it. Navigations reported through AxWebViewInterface reach
 * shouldOverrideUrlLoading, which hands any token to the activity-scoped LoginViewModel and, once
 * that signs the user in, passes the user to the activity and dismisses. The host must be a
 * NexoTokenProviderActivity, because both getUrl and the sign-in callback cast to it.
 */
package com.dalsalia.tangomobilecommon.login.ui.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.transition.TransitionInflater
import com.dalsalia.tangomobilecommon.login.R
import com.dalsalia.tangomobilecommon.login.ui.activities.NexoTokenProviderActivity
import com.dalsalia.tangomobilecommon.login.viewmodels.LoginViewModel
import com.dalsalia.tangomobilecommon.ui.components.axwebview.AxWebViewInterface
import com.dalsalia.tangomobilecommon.ui.components.axwebview.WebViewContainer
import com.dalsalia.tangomobilecommon.utils.webviewmanager.AxWebViewClient
import com.dalsalia.tangomobilecommon.utils.webviewmanager.WebViewManager

class WebViewProviderFragment() : DialogFragment(),
    AxWebViewInterface {

    /**
     * The provider goes in the arguments, so a recreated dialog loads the same sign-in page.
     */
    constructor(provider: String) : this() {
        arguments = Bundle().apply { putString(PROVIDER, provider) }
    }

    /**
     * requireArguments throws when the fragment has no arguments, and the !! throws when they hold
     * no provider, as after the no-argument constructor.
     */
    private val provider: String
        get() = requireArguments().getString(PROVIDER)!!

    /**
     * Scoped to the activity, so the sign-in state is shared with it and outlives this dialog.
     */
    private val viewModel: LoginViewModel by activityViewModels()

    /**
     * Both views are set in onViewCreated; reading them before then throws.
     */
    private lateinit var webViewContainer: WebViewContainer
    private lateinit var container : ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set before the dialog is created, which is why it is set here and
        // not in onCreateView.
        setStyle(STYLE_NORMAL, R.style.Theme_App_Dialog_FullScreen)

        val slideTransform = TransitionInflater.from(requireContext())

        enterTransition = slideTransform.inflateTransition(R.transition.pop_in)

        exitTransition = slideTransform.inflateTransition(R.transition.pop_out)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_web_view_provider, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.webViewContainer = view.findViewById(R.id.webviewContainer)
        this.container = view.findViewById(R.id.container)
        // A tap on the root layout closes the dialog without signing in.
        this.container.setOnClickListener { this.dismiss() }

        val webViewClient = AxWebViewClient(this)
        // Data is cleared before the first load, and refresh is turned off.
        WebViewManager(webViewContainer, webViewClient).apply { clearData() ; canRefresh(false) }
        val url = getUrl()
        println(url)
        webViewContainer.webview.loadUrl(url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: Uri?): Boolean {
        // Returning true keeps the web view from loading the URL itself.
        var jwtTokenReceived = false
        // A null URL throws here.
        url!!.let {
            // The sign-in redirect carries the session token as a query parameter; a URL without
            // a host (mailto:, about:blank) is never the portal.
            if (isPortalHost(it.host ?: "")){
                // Null when the redirect has no token parameter, which leads to the run branch
                // below.
                val param = it.getQueryParameter("token")
                param?.let { token ->
                    viewModel.webSignIn(this,token){ user ->
                        (requireActivity() as NexoTokenProviderActivity).onUserSignIn(user)
                        this.dismiss()
                    }

                    // Set before webSignIn's callback runs, so the redirect is consumed whether or
                    // not sign-in later succeeds.
                    jwtTokenReceived = true
                }
                ?: run {
                    if(url.toString() == "https://portal.example/"){
                        jwtTokenReceived = true
                    }
                }
            }
        }
        return jwtTokenReceived
    }

    /**
     * "PORTAL.example" and "a.portal.example" match; "myportal.example" does not, because the
     * suffix needs the leading dot.
     */
    private fun isPortalHost(host: String): Boolean {
        return host.equals("portal.example", ignoreCase = true) ||
                host.endsWith(".portal.example", ignoreCase = true)
    }

    /**
     * These callbacks are required by AxWebViewInterface and do nothing here.
     */
    override fun onPageStarted(view: WebView, url: String) {
    }

    override fun onPageFinished(view: WebView, url: String) {
    }

    override fun onUrlChanged(view: WebView, url: String) {
    }

    override fun onPageCommitVisible(view: WebView, url: String) {
    }

    /**
     * Keeps the scheme, authority and path of the resource URL, drops its query and fragment, then
     * appends four parameters; for provider "Google" and a null app id the query becomes
     * logOnType=1&keep=False&identifier=Google&appId=6.
     */
    private fun getUrl() : String {
        val url = getString(R.string.web_identity_providers)
        val uri = Uri.parse(url)
        val scheme = uri.scheme
        val authority = uri.encodedAuthority
        val path = uri.path

        // The cast throws if the fragment is not attached to a NexoTokenProviderActivity.
        val appId = (activity as NexoTokenProviderActivity).dataSource.appId ?: 6

        return Uri.Builder()
            .scheme(scheme)
            .encodedAuthority(authority)
            .path(path)
            .appendQueryParameter("logOnType", "1")
            .appendQueryParameter("keep", "False")
            .appendQueryParameter("identifier", provider)
            .appendQueryParameter("appId", appId.toString())
            .toString()
    }

    companion object {
        /**
         * Argument key shared by the constructor and the provider getter.
         */
        private const val PROVIDER = "provider"
    }
}
