/*
 * Shows an email-and-password sign-in form that checks both fields and, on submit, passes the
 * credentials to the activity-scoped LoginViewModel along with the data source read from the
 * hosting NexoTokenProviderActivity. Views, the data source and the validator are all set up in
 * onViewCreated, so onClick depends on that having run first. A boolean argument stored by
 * newInstance decides whether the back-to-login link is shown.
 */
package com.dalsalia.tangomobilecommon.login.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.transition.TransitionInflater
import com.dalsalia.tangomobilecommon.login.R
import com.dalsalia.tangomobilecommon.login.ui.activities.NexoTokenProviderActivity
import com.dalsalia.tangomobilecommon.login.utils.LoginDataSource
import com.dalsalia.tangomobilecommon.login.utils.TextInputLayoutValidator
import com.dalsalia.tangomobilecommon.login.viewmodels.LoginViewModel
import com.google.android.material.textfield.TextInputLayout

class NexoLoginFragment: Fragment(), View.OnClickListener {
    /**
     * Scoped to the hosting activity, so this fragment shares one LoginViewModel instance with
     * that activity and its other fragments.
     */
    private val viewModel: LoginViewModel by activityViewModels()
    private lateinit var backToLogin: TextView
    private lateinit var emailLayout: TextInputLayout
    private lateinit var passwordLayout: TextInputLayout
    private lateinit var submitButton: ViewGroup
    private lateinit var loginDataSource: LoginDataSource
    /**
     * The email layout is registered through setEmail and the password layout through add, and
     * validate() on this builder gates the submit in onClick.
     */
    private lateinit var validator: TextInputLayoutValidator.Builder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The transitions are set in onCreate, before any view exists, so the fragment manager can
        // apply them when this fragment enters or leaves.
        val inflater = TransitionInflater.from(requireContext())
        enterTransition = inflater.inflateTransition(R.transition.enter_transaction)
        exitTransition = inflater.inflateTransition(R.transition.out_transaction)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.nexo_login_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.apply {
            backToLogin = findViewById(R.id.socialLoginButton)
            emailLayout = findViewById(R.id.emailLayout)
            passwordLayout = findViewById(R.id.passwordLayout)
            submitButton = findViewById(R.id.submitButton)

        }

        // This cast throws ClassCastException if any other activity hosts the fragment, and the
        // data source comes from that activity rather than from the arguments.
        val activity = requireActivity() as NexoTokenProviderActivity
        loginDataSource = activity.dataSource
        validator = TextInputLayoutValidator.Builder(requireContext())
        validator.setEmail(emailLayout)
        validator.add(passwordLayout)

        backToLogin.setOnClickListener(this)
        submitButton.setOnClickListener(this)
        println(arguments?.getBoolean(CAN_GO_BACK))
        // The link is hidden unless the argument is exactly true: a null bundle gives null and a
        // missing key gives false, so the default is hidden.
        if(arguments?.getBoolean(CAN_GO_BACK) != true)
            backToLogin.visibility = View.GONE
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            backToLogin.id -> {
                // Goes back to the transaction that added this fragment, and does nothing if the
                // back stack is empty.
                parentFragmentManager.popBackStack()
            }

            submitButton.id -> {
                // Authentication starts only when every registered field passes, and the !!
                // assertions expect each TextInputLayout to wrap an EditText, otherwise they
                // throw.
                if(validator.validate()) {
                    viewModel.userAuthentication(
                        this,
                        loginDataSource,
                        emailLayout.editText!!.text.toString(),
                        passwordLayout.editText!!.text!!.toString(),
                    )
                }
            }
        }
    }

    companion object {
        private const val CAN_GO_BACK = "can_go_back"

        /**
         * The flag goes into the arguments, which the framework restores when it recreates the
         * fragment, and newInstance(false), for example, hides the back link.
         */
        fun newInstance(canGoBack: Boolean): NexoLoginFragment {
            val fragment = NexoLoginFragment()
            fragment.arguments = Bundle().apply {
                putBoolean(CAN_GO_BACK, canGoBack)
            }
            return fragment
        }
    }
}
