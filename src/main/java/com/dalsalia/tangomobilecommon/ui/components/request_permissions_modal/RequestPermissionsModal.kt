package com.dalsalia.tangomobilecommon.ui.components.request_permissions_modal

import android.os.Bundle
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.dalsalia.tangomobilecommon.ui.components.message_modal.MessageModal
import com.dalsalia.tangomobilecommon.ui.components.message_modal.MessageType

/**
 * Every parameter has a default, so the fragment manager can recreate the modal; a recreated one
 * keeps its texts, but asks for nothing and answers no one.
 */
class RequestPermissionsModal(private val permission: Array<String> = emptyArray(),
                                   title: String? = null,
                                   info: String? = null,
                                   private val callback:(Boolean)->Unit = {}

):MessageModal(MessageType.INFO,title,info) {

    /**
     * The launcher is registered when the modal is constructed, because the activity result API
     * requires registration before the fragment is started; registering inside the click handler
     * would throw.
     */
    private val action: ActivityResultLauncher<Array<String>> = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()){
        // Granted only if every requested permission was granted; an interrupted request answers
        // with an empty map, which counts as refused.
        val result= it.values.reduceOrNull { acc, next ->  acc && next } ?: false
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
