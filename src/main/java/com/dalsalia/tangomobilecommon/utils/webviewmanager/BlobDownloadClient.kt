/*
 * Receives Base64 file data from a web page through a JavaScript bridge and saves it on the device
 * as a download. blobData runs on the UI thread, shows a progress modal, strips a known data-URL
 * prefix and picks a file name and MIME type. requestPermissions then checks storage write
 * permission, asking through a modal when it is missing, before createFile decodes and writes the
 * bytes. Below API 29 the file goes to the app's external Downloads directory and is registered
 * with DownloadManager. From API 29 it is inserted through MediaStore and a notification opens it;
 * the one progress modal closes before a success or error message.
 */
package com.dalsalia.tangomobilecommon.utils.webviewmanager

import android.Manifest
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.dalsalia.tangomobilecommon.ui.components.message_modal.MessageModal
import com.dalsalia.tangomobilecommon.ui.components.message_modal.MessageType
import com.dalsalia.tangomobilecommon.ui.components.progress_modal.ProgressModal
import com.dalsalia.tangomobilecommon.ui.components.request_permissions_modal.RequestPermissionsModal

import java.io.File
import java.io.FileOutputStream

/**
 * Needs an activity whose fragment manager can host the progress, permission and message modals;
 * blobData is the only member reachable from JavaScript.
 */
class BlobDownloadClient(private val activity: AppCompatActivity) {

    /**
     * A single instance shared by every call: shown in blobData and dismissed in createFile on
     * both success and failure.
     */
    private val progress = ProgressModal()

    /**
     * Called from JavaScript on the bridge thread; the work, which shows fragment dialogs, is
     * handed to the main thread.
     */
    @JavascriptInterface
    fun blobData(base64: String, fileName: String) {
        activity.runOnUiThread {
            // Shown before any parsing, so it stays up through the permission dialog and the
            // write.
            progress.show(activity.supportFragmentManager, null)
            // The spreadsheet type used by the first branch and as the fallback in the last
            // branch.
            val mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            // Data URLs get their prefix stripped so only the Base64 payload remains
            if (base64.contains("data:application/vnd.openxmlformats-officedocument.spreadsheetml.sheet;base64,")) {
                // Slashes become underscores so the name cannot add directories to the path built
                // in createFile, and the extension is appended, e.g. "report/2" becomes
                // "report_2.xlsx".
                val fixName = fileName.replace('/', '_') + ".xlsx"
                // Only the first occurrence of the prefix is removed; the rest of the string is
                // kept as the payload.
                val fixBase = base64.replaceFirst(Regex("data:application/vnd.openxmlformats-officedocument.spreadsheetml.sheet;base64,"), "")
                val blob = BlobFile(fixName, fixBase, mimeType)
                requestPermissions(blob)
            } else if (base64.contains("data:application/octet-stream;base64,")) {
                // No extension is appended here, so the name from JavaScript must already carry
                // one.
                val fixName = fileName.replace('/', '_')
                val fixBase = base64.replaceFirst(Regex("data:application/octet-stream;base64,"), "")
                // Octet-stream payloads are labelled application/pdf, which also makes createFile
                // pick the pdf type for the viewer intent.
                val blob = BlobFile(fixName, fixBase, "application/pdf")
                requestPermissions(blob)
            } else {
                val fixName = fileName.replace('/', '_')
                // The check looks for ".pdf" anywhere in the name, so "a.pdf.bak" is typed as PDF;
                // every other name is typed as a spreadsheet.
                val type = if (fileName.contains(".pdf")) {
                    "application/pdf"
                } else {
                    mimeType
                }
                // The payload is passed on unchanged, so here it must already be bare Base64.
                val blob = BlobFile(fixName, base64, type)
                requestPermissions(blob)
            }
        }
    }

    private fun requestPermissions(blob: BlobFile) {
        // Only write permission is checked, though read permission is requested alongside it
        // below.
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            println("Ya tengo los permisos, creo el archivo")
            createFile(activity, blob)
        } else {
            println("No tengo los permisos, procedo a solicitarlos")
            // The callback writes the file and then closes the progress modal.
            RequestPermissionsModal(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                "Permisos requeridos",
                "Necesitamos permisos para poder descargar este archivo y guardarlo en tu dispositivo",
                {
                    createFile(activity, blob)
                    progress.dismiss()
                }
            ).show(activity.supportFragmentManager, null)
        }
    }

    private fun createFile(context: Context, file: BlobFile) {
        try {
            // The path is the app-specific Downloads directory plus the name cleaned in blobData;
            // only the pre-API-29 branch uses it.
            val downloadPathName =
                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + file.fileName
            val downloadFile = File(downloadPathName)
            // Base64.DEFAULT also accepts line breaks; a malformed payload throws here before any file
            // is written, and is reported below.
            val bytes = Base64.decode(file.base64, Base64.DEFAULT)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Opened with append set to false, so an existing file of the same name is
                // overwritten.
                FileOutputStream(downloadFile, false).use { outputStream ->
                    outputStream.write(bytes)
                    outputStream.flush()
                }
                val downloadManager =
                    context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                // Registers the written file with its title, description, MIME type, path and
                // length; the two true flags make it visible to the media scanner and show the
                // system's own download notification.
                downloadManager.addCompletedDownload(
                    file.fileName,
                    "Archivo descargado",
                    true,
                    file.mimeType,
                    downloadFile.absolutePath,
                    downloadFile.absoluteFile.length(),
                    true
                )
            } else {
                // From API 29 the bytes go through a MediaStore row described by MIME type, title
                // and display name, not through a file path.
                val values = ContentValues()
                val resolver = context.contentResolver
                values.put(MediaStore.Files.FileColumns.MIME_TYPE, file.mimeType)
                values.put(MediaStore.MediaColumns.TITLE, file.fileName)
                values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, file.fileName)
                // Insert returns null on failure, which makes the following !! throw, reported below.
                val uri = resolver.insert(MediaStore.Files.getContentUri("external"), values)
                resolver.openOutputStream(uri!!)!!.use { outputStream ->
                    outputStream.write(bytes)
                    outputStream.flush()
                }
                val manager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                // The extension is derived from the MIME type only to look up the viewer type:
                // "pdf" when the type contains pdf, otherwise "xlsx".
                val ext = if (file.mimeType.contains("pdf")) {
                    "pdf"
                } else {
                    "xlsx"
                }
                intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext))
                // Lets the app that opens the intent read the MediaStore uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // From API 31 a PendingIntent must declare mutability or creation fails; the viewer
                // intent is implicit, so it stays immutable.
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    1,
                    intent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
                    } else {
                        PendingIntent.FLAG_CANCEL_CURRENT
                    }
                )
                // Built on every download; creating a channel whose id already exists leaves the
                // existing channel in place.
                val channel = NotificationChannel("MYCHANNEL", "name", NotificationManager.IMPORTANCE_LOW)
                val notification =
                    Notification.Builder(context, "MYCHANNEL")
                        .setContentText("Se ha descargado el archivo")
                        .setContentTitle(file.fileName)
                        .setContentIntent(pendingIntent)
                        .setChannelId("MYCHANNEL")
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .build()
                // On API 26 and later a notification needs its channel to exist before notify is
                // called.
                manager.createNotificationChannel(channel)
                // The fixed id 1, like the fixed PendingIntent request code, makes each new
                // download replace the previous notification.
                manager.notify(1, notification)
            }
            progress.dismiss()
            MessageModal(MessageType.SUCCESS, "Listo", "Se descargó el archivo").show(
                activity.supportFragmentManager,
                null
            )
        } catch (e: Exception) {
            // A payload that is not Base64 or a write that fails closes the progress modal and is
            // reported instead of leaving it shown.
            progress.dismiss()
            // Every exception is shown with the connection-error message type.
            MessageModal(MessageType.CONNECTION_ERROR, "Algo salió mal", "No se pudo descargar el archivo").show(
                activity.supportFragmentManager,
                null
            )
        }
    }

    /**
     * Built in blobData and consumed by createFile: a cleaned file name, a bare Base64 payload and
     * the MIME type used for saving and viewing.
     */
    data class BlobFile(
        val fileName: String,
        val base64: String,
        val mimeType: String
    )
}
