package com.dalsalia.tangomobilecommon.login.viewmodels

import android.app.Activity
import android.app.Application
import android.content.Context

import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dalsalia.tangomobilecommon.core.data.IdentityProviderRepository
import com.dalsalia.tangomobilecommon.core.data.NexoUserRepository
import com.dalsalia.tangomobilecommon.core.iteractors.GetIdentityProviders
import com.dalsalia.tangomobilecommon.core.iteractors.user.AuthenticateUser
import com.dalsalia.tangomobilecommon.core.iteractors.user.GetUser
import com.dalsalia.tangomobilecommon.core.iteractors.user.SetCurrentUser
import com.dalsalia.tangomobilecommon.core.iteractors.user.SetUser
import com.dalsalia.tangomobilecommon.core.iteractors.user.UserValidation
import com.dalsalia.tangomobilecommon.core.model.NxUser
import com.dalsalia.tangomobilecommon.core.model.login.IdentityProvider
import com.dalsalia.tangomobilecommon.core.model.login.NexoRequestBody
import com.dalsalia.tangomobilecommon.framework.local.UsersDataSource
import com.dalsalia.tangomobilecommon.login.R
import com.dalsalia.tangomobilecommon.login.framework.internet.IdentityProvidersService
import com.dalsalia.tangomobilecommon.login.framework.internet.NexoUserService
import com.dalsalia.tangomobilecommon.login.ui.activities.NexoTokenProviderActivity
import com.dalsalia.tangomobilecommon.login.utils.LoginDataSource
import com.dalsalia.tangomobilecommon.login.utils.NexoRequestBodyBuilder
import com.dalsalia.tangomobilecommon.ui.components.message_modal.MessageModal
import com.dalsalia.tangomobilecommon.ui.components.message_modal.MessageType
import com.dalsalia.tangomobilecommon.ui.components.progress_modal.ProgressModal
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

import java.net.SocketTimeoutException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * ViewModel principal para el manejo de login en ambientes Nexo
 *
 * Puede ser creado en cualquier aplicación con la función provider viewModel()
 *
 * Esta clase funciona con el LoginDataSource para determinar que acciones realizar tanto en Nexo
 * Como en la aplicación centralizada
 *
 * ejemplo
 * private val viewModel: LoginViewModel by viewModels()
 */
class LoginViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Callback Manager de facebook para Login
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    /**
     * Lista de proveedores de identidad disponibles en Nexo
     */
    private val providers : MutableLiveData<List<IdentityProvider>> by lazy {
        MutableLiveData<List<IdentityProvider>>()
    }

    /**
     * Modal de progreso, utilizada cuando se hace una consulta a alguno de los puntos de acceso
     */
    val progress = ProgressModal()

    /**
     * Recupera la lista de proveedores de identidad
     * Si hubo algún error, no se publica ninguna lista
     */
    fun getProviders(context: Context) : MutableLiveData<List<IdentityProvider>> {
        viewModelScope.launch(Dispatchers.IO) {
            val service = IdentityProvidersService(context)
            val repository = IdentityProviderRepository(service)
            // Errors are caught and only printed, so on failure the returned LiveData never gets a
            // new value and observers keep whatever they had.
            try {
                GetIdentityProviders(repository).getIdentityProviders {
                    // postValue hands the list to the main thread.
                    providers.postValue(it)
                }
            } catch (ex : Exception){
                println("Error al traer los proveedores")
            }
        }
        // The same LiveData instance is returned on every call, and each call starts another fetch
        // that posts into it.
        return providers
    }

    /**
     * Autenticacion atravez de la aplicación de Facebook
     * @input fragment: Activity desde donde se instancia el fragmento
     * @input LoginDataSource: configuracion de la aplicación usada por el fragmento
     *
     * @output Callback de Usuario
     */
    fun facebookSignIn(fragment: Fragment, loginDataSource: LoginDataSource){
        // Logging out first clears any Facebook session left from an earlier login, so each call
        // starts a fresh sign-in instead of reusing a cached account.
        loginDataSource.facebookLoginManager.logOut()
        // The callback is registered on the view model's single CallbackManager, so the hosting
        // screen has to forward its activity results to that manager for onSuccess or onError to
        // fire.
        loginDataSource.facebookLoginManager.registerCallback(callbackManager,object: FacebookCallback<LoginResult>{
            override fun onCancel() {}
            override fun onError(error: FacebookException) { showErrorMessage(fragment,error.localizedMessage) }
            override fun onSuccess(result: LoginResult) {
                viewModelScope.launch(Dispatchers.IO) {
                    // The request body needs the application id, so appId must be set on the
                    // LoginDataSource before sign-in; a null appId throws here on the IO
                    // coroutine.
                    val requestBody = NexoRequestBodyBuilder(fragment.requireContext()).FacebookLoginBodyBuilder(loginDataSource.appId!!, result)()
                    validateUserAndSendToken(fragment, requestBody)
                }
            }
        })
        loginDataSource.facebookLoginManager.logInWithReadPermissions(fragment,callbackManager,listOf("public_profile","email"))
    }

    /**
     * Activity Result para la app de google
     *
     * @input Fragmento desde donde se llama, se usa para poder obtener información
     * @input Configuracion de la aplicación usada por el fragmento
     * @input Tarea con la cuenta de Google obtenida
     *
     * @output Callback de Usuario
     */
    fun googleSignIn(fragment: Fragment, loginDataSource: LoginDataSource, task: Task<GoogleSignInAccount>){
        try {
            val account = task.getResult(ApiException::class.java)
            viewModelScope.launch(Dispatchers.IO) {
                val requestBody = NexoRequestBodyBuilder(getApplication()).GoogleSignInBodyBuilder(loginDataSource.appId!!, account)()
                validateUserAndSendToken(fragment, requestBody)
            }
        } catch (e: ApiException) {
            val errorMessage = e.localizedMessage
            // An error whose message contains "12501" is not shown to the user; every other
            // ApiException from the Google task opens the error modal.
            if(!errorMessage.contains("12501"))
                showErrorMessage(fragment,errorMessage)
        }
    }

    /**
     * Autenticación atravez de la web de Nexo
     *
     * @input fragment: desde donde se llama la función para mostrar información
     * @input obtenido desde la redirección de Nexo
     * @input función de para recibir el usuario
     */
    fun webSignIn(fragment: Fragment, token : String, callback: (NxUser) -> Unit){
        viewModelScope.launch(Dispatchers.IO) {
            val repository = NexoUserRepository(UsersDataSource(getApplication()))
            // The local copy of the user for this token is looked up first; the remote service is
            // queried only when no stored user matches.
            var activeUser = GetUser(repository)(token)
            if(activeUser == null){
                NexoUserService(fragment.requireActivity()).getUser(token){
                    it?.let { user -> SetUser(repository)(user) }
                    activeUser = it
                }
            }
            // getUser answers before it returns, with null when the profile could not be read,
            // which is reported instead of signing in.
            if(activeUser == null){
                showErrorMessage(fragment, fragment.requireActivity().getString(R.string.request_error_message))
                return@launch
            }
            SetCurrentUser(repository)(activeUser!!)
            callback(activeUser!!)
        }
    }


    /**
     * Autenticacion atravez de la DB local de Nexo. Podría no ser la más recomendada
     *
     * @input fragment
     * @input LoginDataSource
     * @input Correo del usuario
     * @input Contraseña del usuario
     *
     * @output callback con el usuario logeado
     */
    fun userAuthentication(fragment: Fragment, loginDataSource: LoginDataSource, email: String, password: String){
        try {
            viewModelScope.launch(Dispatchers.IO) {
                val loginRequestBody = NexoRequestBodyBuilder(fragment.requireContext()).NexoLoginBodyBuilder(loginDataSource.appId!!, email,password)()
                val repository = NexoUserRepository(NexoUserService(fragment.requireActivity()))
                // The progress modal is shown from the IO coroutine; success dismisses it in
                // setActiveUserAndNotifyActivity and failure in showErrorMessage.
                progress.show(fragment.parentFragmentManager,null)
                // The success callback opens its own IO coroutine because saving and activating
                // the user are suspend or blocking steps, and the callback may not run inside a
                // coroutine.
                AuthenticateUser(repository)(loginRequestBody,{
                    viewModelScope.launch(Dispatchers.IO){
                        checkUserAndSaveIt(it, fragment.requireActivity())
                        setActiveUserAndNotifyActivity(fragment, it)
                    }
                },{
                    showErrorMessage(fragment, it)
                })
            }
        } catch (e: SocketTimeoutException){
            showErrorMessage(fragment,"Ups...","Parace que no hay conexión con el servidor")
        }
    }

    /**
     * Utilizada internamente, sirve para validar las credenciales obtenidas con los proveedores de identidad
     * Con un request a Nexo
     *
     * @input fragment
     * @input Body de la petición por desarrollar
     */
    private suspend fun validateUserAndSendToken(fragment: Fragment, body: NexoRequestBody){
            progress.show(fragment.parentFragmentManager,null)
            val repository = NexoUserRepository(NexoUserService(fragment.requireActivity()))
            try {
                // The user is saved locally before being made current, so the current user always
                // has a stored record.
                UserValidation(repository)(body, {
                    viewModelScope.launch(Dispatchers.IO) {
                        checkUserAndSaveIt(it, fragment.requireActivity())
                        setActiveUserAndNotifyActivity(fragment,it)
                    }
                }, {
                    showErrorMessage(fragment, it)
                })
            } catch (ex: Exception){
                // showErrorMessage also closes the progress modal shown above.
                showErrorMessage(fragment, fragment.requireActivity().getString(R.string.request_error_message), "Ups...")
            }
    }

    /**
     * Verifica el usuario, si es primera vez lo guarda localmente
     *
     * @input nxUser: usuario autenticado
     * @input activity: contexto para acceder a los usuarios locales
     */
    private suspend fun checkUserAndSaveIt(nxUser: NxUser, activity: Activity){
        val repository = NexoUserRepository(UsersDataSource(activity))
        // The local store is keyed by token: a user is saved only the first time that token is
        // seen, so later logins never overwrite the stored record.
        if(GetUser(repository)(nxUser.token) == null)
            SetUser(repository)(nxUser)
    }

    /**
     * Muestra una alerta con el mensaje de error en el hilo de la activity
     *
     * @input fragment: el fragment para obtener la informacion
     * @input mensaje a mostrar en el modal de error
     * @input título del modal, por defecto "Algo salió mal"
     */
    private fun showErrorMessage(fragment: Fragment, message: String, title : String = "Algo salió mal"){
        fragment.requireActivity().runOnUiThread {
            progress.apply {
                // The progress modal is dismissed only when it is visible, because the error can
                // come before it was shown or after it was closed.
                if(this.isVisible)
                    this.dismiss()
            }
            MessageModal(MessageType.CONNECTION_ERROR,title,message).show(fragment.parentFragmentManager, null)
        }
    }

    /**
     * Pone como activo el usuario por coleccionar, debe ser llamado cuando quieres mostrar el usuario
     * en la app.
     *
     * @input user: el usuario que se quiere activar
     */
    private fun setActiveUserAndNotifyActivity(fragment: Fragment,user: NxUser){
        // The current user is stored before the activity is notified, so onUserSignIn can already
        // read it from local storage.
        SetCurrentUser(NexoUserRepository(UsersDataSource(getApplication()))).invoke(user)
        fragment.requireActivity().runOnUiThread {
            progress.dismiss()
            (fragment.requireActivity() as NexoTokenProviderActivity).onUserSignIn(user)
        }
    }
}
