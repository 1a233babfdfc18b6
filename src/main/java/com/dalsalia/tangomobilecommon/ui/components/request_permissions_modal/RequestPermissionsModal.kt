package com.dalsalia.tangomobilecommon.ui.components.request_permissions_modal

import android.os.Bundle
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.dalsalia.tangomobilecommon.ui.components.message_modal.MessageModal
import com.dalsalia.tangomobilecommon.ui.components.message_modal.MessageType

class RequestPermissionsModal(private val permission: Array<String>,
                                   title: String? = null,
                                   info: String? = null,
                                   private val callback:(Boolean)->Unit

):MessageModal(MessageType.INFO,title,info) {

    /**
     * The launcher is registered when the modal is constructed, because the activity result API
     * requires registration before the fragment is started; registering inside the click handler
     * would throw.
     */
    private val action: ActivityResultLauncher<Array<String>> = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()){
        // Granted only if every requested permission was granted; reduce throws on an empty map,
        // so the permission array must not be empty.
        val result= it.values.reduce { acc, next ->  acc && next }
        callback(result)
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        acceptButton.setOnClickListener {
            action.launch(permission)
        }
    }


}
