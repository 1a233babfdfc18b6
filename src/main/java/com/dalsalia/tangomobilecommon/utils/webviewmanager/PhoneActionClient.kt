package com.dalsalia.tangomobilecommon.utils.webviewmanager

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.dalsalia.tangomobilecommon.ui.components.request_permissions_modal.RequestPermissionsModal

class PhoneActionClient(private val activity: AppCompatActivity) {
    /**
     * Opens the dialer directly when CALL_PHONE is held; otherwise asks first and opens it whatever
     * the answer, since the dialer needs no permission.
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
            ) {
                startAction(uri)
            }.show(activity.supportFragmentManager, null)
        }
    }

    private fun startAction(uri: Uri) {
        // ACTION_VIEW with a tel: URI opens the dialer; a device without one only logs it.
        Intent(Intent.ACTION_VIEW).apply {
            data = uri
            try {
                activity.startActivity(this)
            } catch (e: ActivityNotFoundException) {
                Log.wtf("ERROR", "Se intento abrir el marcador en un dispositivo sin uno instalado")
            }
        }
    }
}
