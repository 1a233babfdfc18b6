/*
 * Lists the stored users so one can be picked as the current session or signed off, and falls back
 * to the identity-provider screen to add another account. The entry transition is postponed in
 * onViewCreated and resumes only once UsersViewModel delivers the list in onActivityCreated.
 * Sign-in and sign-off are reported to the hosting NexoTokenProviderActivity, so the fragment must
 * be hosted by that activity.
 */
package com.dalsalia.tangomobilecommon.login.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.dalsalia.tangomobilecommon.core.model.NxUser
import com.dalsalia.tangomobilecommon.login.R
import com.dalsalia.tangomobilecommon.login.ui.activities.NexoTokenProviderActivity
import com.dalsalia.tangomobilecommon.login.ui.components.users_chooser.OnUserClickedListener
import com.dalsalia.tangomobilecommon.login.ui.components.users_chooser.UsersChooser
import com.dalsalia.tangomobilecommon.login.viewmodels.UsersViewModel
import com.dalsalia.tangomobilecommon.ui.components.progress_modal.ProgressModal

class UserChooserFragment : Fragment(), OnUserClickedListener {

    /**
     * Scoped to this fragment, so its state lasts only as long as the fragment does.
     */
    private val viewModel: UsersViewModel by viewModels()
    internal lateinit var usersChooser: UsersChooser

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_chooser, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Held back until the users load so the list does not animate in empty, and
        // startPostponedEnterTransition in the getUsers callback releases it.
        postponeEnterTransition()
        usersChooser = view.findViewById(R.id.userChooserList)
        usersChooser.setOnItemClickListener(this)

        view.findViewById<TextView>(R.id.signInWithAnotherAccount)
            .setOnClickListener {
                showIdentityProviders()
            }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        viewModel.getUsers {
            usersChooser.items = it
            startPostponedEnterTransition()
        }
        super.onActivityCreated(savedInstanceState)
    }

    override fun onSignOffClick(user: NxUser) {
        // Shown before the removal and dismissed only after the refreshed list arrives, so it
        // covers both asynchronous steps.
        val modal = ProgressModal()
        modal.show(parentFragmentManager, null)
        viewModel.removeUser(user) {
            val activity = requireActivity() as NexoTokenProviderActivity
            activity.onUserLogOff(user)
            // The list is reloaded instead of edited in place, so it shows what the view model
            // holds after the removal.
            viewModel.getUsers { result ->
                modal.dismiss()
                requireActivity().runOnUiThread {
                    // If the last user was signed off there is no one left to pick, so the screen
                    // switches to the identity providers.
                    if(result.isEmpty()) showIdentityProviders()
                    else usersChooser.items = result
                }

            }
        }
    }

    override fun onItemClick(item: NxUser, index: Int) {
        // The activity hears of the sign-in only inside the callback, after the session has been
        // set.
        viewModel.setCurrentSession(item) {
            val activity = requireActivity() as NexoTokenProviderActivity
            activity.onUserSignIn(item)
        }
    }

    internal fun showIdentityProviders() {
        // The replace is not added to the back stack, so pressing back does not return to this
        // chooser.
        parentFragmentManager.beginTransaction()
            .replace(R.id.loginFragmentContainer, IdentityProvidersFragment())
            .commit()
    }
}
