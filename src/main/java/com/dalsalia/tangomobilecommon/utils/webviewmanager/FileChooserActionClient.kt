/*
 * Shows a caller-built action modal over the held activity; the upload choices come from that
 * modal.
 */
package com.dalsalia.tangomobilecommon.utils.webviewmanager

import androidx.appcompat.app.AppCompatActivity

import com.dalsalia.tangomobilecommon.ui.components.actions_modal.ActionModal

class FileChooserActionClient(private val activity: AppCompatActivity) {

    fun uploadFiles(action: ActionModal) {
        action.show(activity.supportFragmentManager, null)
    }

}
