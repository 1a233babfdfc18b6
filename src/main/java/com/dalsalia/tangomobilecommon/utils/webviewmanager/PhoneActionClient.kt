package com.dalsalia.tangomobilecommon.utils.webviewmanager

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.dalsalia.tangomobilecommon.ui.components.request_permissions_modal.RequestPermissionsModal

class PhoneActionClient(private val activity: AppCompatActivity) {
    /**
     * Places the call directly when CALL_PHONE is held; otherwise asks first and proceeds only if
     * granted.
     */
    fun makeCall(uri: Uri) {
        println("Se va a realizar la llamada")
        val permission =
            ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
        println("Tiene permisos? $permission")
        if (permission) {
            startAction(uri)
        } else {
            RequestPermissionsModal(
                arrayOf(Manifest.permission.CALL_PHONE),
                "Atención",
                "Necesitamos permisos para que puedas realizar esta llamada"
            ) { bool ->
                if (bool) {
                    startAction(uri)
                }
            }.show(activity.supportFragmentManager, null)
        }
    }

    private fun startAction(uri: Uri) {
        // ACTION_VIEW with a tel: URI opens the dialer; throws if no activity can handle the URI.
        Intent(Intent.ACTION_VIEW).apply {
            data = uri
            activity.startActivity(this)
        }
    }
}
