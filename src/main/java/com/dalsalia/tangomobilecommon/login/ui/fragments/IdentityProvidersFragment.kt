/*
 * Shows the external identity providers plus a button to the app's own login form, hosted by a
 * NexoTokenProviderActivity whose data source supplies the hero image and the Google client. The
 * enter transition is held back until the activity-scoped LoginViewModel delivers the provider
 * list, which either hides the providers area when empty or fills the IdentityProviders list. A
 * provider tap starts the matching flow: Google through an activity result, Facebook through the
 * view model, Microsoft and Yahoo in a WebViewProviderFragment dialog. The login button swaps in
 * NexoLoginFragment.
 */
package com.dalsalia.tangomobilecommon.login.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.transition.TransitionInflater
import com.dalsalia.tangomobilecommon.core.model.login.IdentityProvider
import com.dalsalia.tangomobilecommon.login.R
import com.dalsalia.tangomobilecommon.login.ui.activities.NexoTokenProviderActivity
import com.dalsalia.tangomobilecommon.login.ui.components.identity_providers.IdentityProviders
import com.dalsalia.tangomobilecommon.login.utils.IdentityProvidersIdentifiers
import com.dalsalia.tangomobilecommon.login.utils.LoginDataSource
import com.dalsalia.tangomobilecommon.login.viewmodels.LoginViewModel
import com.dalsalia.tangomobilecommon.utils.collections.CollectionCellClickListener
import com.google.android.gms.auth.api.signin.GoogleSignIn

class IdentityProvidersFragment: Fragment(), CollectionCellClickListener<IdentityProvider>, View.OnClickListener {

    /**
     * Scoped to the activity, so its state is shared with any other fragment of the same activity
     * that uses activityViewModels.
     */
    private val viewModel by activityViewModels<LoginViewModel>()
    /**
     * Set in onViewCreated; the Google result callback and the provider clicks rely on it being
     * set by then.
     */
    private lateinit var loginDataSource: LoginDataSource

    private lateinit var identityProviders: IdentityProviders
    private lateinit var identityProvidersContainer: ViewGroup
    private lateinit var nexoLoginButton: Button
    private lateinit var heroImage: ImageView

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * fragment is created; the callback hands this fragment, the data source and the sign-in task
     * to the view model.
     */
    private val googleSignInResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
        viewModel.googleSignIn(this, loginDataSource, task)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = TransitionInflater.from(requireContext())
        enterTransition = inflater.inflateTransition(R.transition.enter_transaction)
        exitTransition = inflater.inflateTransition(R.transition.out_transaction)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.identity_providers_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Held until the provider list arrives so the transition plays with the list in its final
        // layout; the observer below releases it.
        postponeEnterTransition()
        // The cast requires the host activity to be a NexoTokenProviderActivity.
        loginDataSource = (activity as NexoTokenProviderActivity).dataSource
        identityProviders = view.findViewById(R.id.identityProviders)
        identityProvidersContainer = view.findViewById(R.id.providersContainer)
        nexoLoginButton = view.findViewById(R.id.submitButton)
        heroImage = view.findViewById(R.id.heroImage)

        // heroImage is a drawable resource id; when it is null the layout's own image stays.
        loginDataSource.heroImage?.let {
            heroImage.setImageDrawable(requireActivity().getDrawable(it))
        }

        nexoLoginButton.setOnClickListener(this)
        identityProviders.setOnItemClickListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observing with viewLifecycleOwner ties the subscription to the view, so a recreated view
        // doesn't stack duplicate observers.
        viewModel.getProviders(requireContext()).observe(viewLifecycleOwner, Observer<List<IdentityProvider>> {
            // An empty list hides the whole providers container and leaves items unchanged, which
            // the login button later reads as having no providers.
            if (it.isEmpty()) identityProvidersContainer.visibility = View.GONE
            else identityProviders.items = it
            // Called whether or not providers were found, so the postponed screen is released in
            // both cases.
            startPostponedEnterTransition()
        })
    }

    override fun onItemClick(item: IdentityProvider, index: Int) {
        when (item.id) {
            IdentityProvidersIdentifiers.GOOGLE.id -> {
                val client = loginDataSource.getGoogleSignInClient(requireActivity())
                // Signing out first clears the cached account, so the account chooser appears
                // instead of reusing the last Google account.
                client.signOut()
                googleSignInResult.launch(client.signInIntent)
            }
            IdentityProvidersIdentifiers.FACEBOOK.id -> {
                viewModel.facebookSignIn(this, loginDataSource)
            }
            // Both open a dialog fragment keyed by the provider id; ids that match no branch do
            // nothing.
            IdentityProvidersIdentifiers.MICROSOFT.id, IdentityProvidersIdentifiers.YAHOO.id -> {
                WebViewProviderFragment(item.id).show(parentFragmentManager, null)
            }
        }
    }

    override fun onClick(v: View?) {
        // With three providers, NexoLoginFragment gets true and the transaction is added to the
        // back stack, so Back returns here; with none, it gets false and this screen is replaced
        // with nothing to go back to.
        parentFragmentManager.beginTransaction()
            .replace(R.id.loginFragmentContainer, NexoLoginFragment.newInstance(identityProviders.items.isNotEmpty()))
            .let {
                if (identityProviders.items.isNotEmpty()) it.addToBackStack(null)
                it
            }.commit()

    }
}
