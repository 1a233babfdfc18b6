/*
 * Receives file data from page script through a JavaScript bridge, turns it into a BlobFile with a
 * cleaned name, bare base64 and a MIME type, and saves it on the device. Control runs from
 * blobData on the main thread to requestPermissions, which saves at once or first shows a
 * permission dialog, and then to createFile, which decodes and writes. Below Android Q the bytes
 * go to the app's external Downloads folder and are registered with DownloadManager; from Q on, a
 * MediaStore row is inserted and written, then a notification opens it. The shared progress modal
 * is shown in blobData and dismissed once saving ends.
 */
package com.dalsalia.tangoreportesmobile.utils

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

class BlobDownloadClient(private val activity: AppCompatActivity) {

    /**
     * One progress dialog shared by every download; blobData shows it, and createFile dismisses it
     * on both the success and the failure path.
     */
    private val progress = ProgressModal()

    /**
     * Holds base64 with any data-URL prefix already removed, the final file name, and the MIME
     * type that is recorded with DownloadManager or MediaStore.
     */
    data class BlobFile(
        val fileName: String,
        val base64: String,
        val mimeType: String
    )

    /**
     * Called from page script on the bridge thread, so the work, which shows fragment dialogs, is
     * handed to the main thread. "fileName" may contain '/'; each '/' becomes '_' so the name can't
     * point into a subdirectory.
     */
    @JavascriptInterface
    fun blobData(base64: String, fileName: String) {
        activity.runOnUiThread {
            progress.show(activity.supportFragmentManager, null)
            // A spreadsheet data URL gets ".xlsx" appended to the name, e.g. fileName "a/b"
            // becomes "a_b.xlsx".
            if (base64.contains("data:application/vnd.openxmlformats-officedocument.spreadsheetml.sheet;base64,")) {
                val name = "${fileName.replace('/', '_')}.xlsx"
                // The prefix is used as a regex, and its dots match any character, including the
                // literal dot, so "data:...sheet;base64,XYZ" leaves "XYZ".
                val base64Data = base64.replaceFirst(
                    "data:application/vnd.openxmlformats-officedocument.spreadsheetml.sheet;base64,".toRegex(),
                    ""
                )
                val blobFile = BlobFile(
                    name,
                    base64Data,
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                )
                requestPermissions(blobFile)
            } else if (base64.contains("data:application/octet-stream;base64,")){
                val name = fileName.replace('/', '_')
                val base64Data = base64.replaceFirst(
                    "data:application/octet-stream;base64,".toRegex(),
                    ""
                )
                val blobFile = BlobFile(
                    name,
                    base64Data,
                    "application/pdf"
                )
                requestPermissions(blobFile)
            } else {
                val name = fileName.replace('/', '_')
                // Data without a known prefix is passed on unchanged, and the MIME type depends on
                // whether ".pdf" appears anywhere in the name: "report.pdf" gives PDF, while
                // "report" gives spreadsheet.
                val mimeType = if (fileName.contains(".pdf")) "application/pdf" else "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                val blobFile = BlobFile(
                    name,
                    base64,
                    mimeType
                )
                requestPermissions(blobFile)
            }
        }
    }

    /**
     * Only the write permission is checked; when it is missing, both write and read are requested,
     * and the dialog's callback then saves the file and dismisses the progress modal.
     */
    private fun requestPermissions(blobFile: BlobFile) {
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            println("Ya tengo los permisos, creo el archivo")
            createFile(activity, blobFile)
        } else {
            println("No tengo los permisos, procedo a solicitarlos")
            val permissionsNeeded = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            RequestPermissionsModal(
                permissionsNeeded,
                "Permisos requeridos",
                "Necesitamos permisos para poder descargar este archivo y guardarlo en tu dispositivo"
            ) { result ->
                createFile(activity, blobFile)
                progress.dismiss()
            }.show(activity.supportFragmentManager, null)
        }
    }

    private fun createFile(context: Context, blobFile: BlobFile) {
        try {
            // The target is the app-specific Downloads directory on external storage plus the
            // cleaned file name; the pre-Q branch writes its bytes here.
            val file = File(
                "${
                    context.getExternalFilesDir(
                        Environment.DIRECTORY_DOWNLOADS
                    )
                }/${blobFile.fileName}"
            )
            // Data that isn't valid base64 throws here, before anything is written.
            val decodedBytes = Base64.decode(blobFile.base64, Base64.DEFAULT)
            // Below API 29 the file is written directly and then registered, so it appears in the
            // system Downloads list.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Append is false, so a file already saved under the same name is overwritten.
                FileOutputStream(file, false).use { os ->
                    os.write(decodedBytes)
                    os.flush()
                }

                val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                // The arguments are title, description, media-scanner scannable, MIME type, path,
                // length and show-notification; the length is read after the stream has closed, so
                // it is the full written size.
                downloadManager.addCompletedDownload(
                    blobFile.fileName,
                    "Archivo descargado",
                    true,
                    blobFile.mimeType,
                    file.absolutePath,
                    file.absoluteFile.length(), true
                )
            } else {
                // From Q on, the file is created through MediaStore's external Files collection
                // with its MIME type, title and display name, and the bytes are written through
                // the returned content URI.
                val values = ContentValues()
                val contentResolver = context.contentResolver
                val collection = MediaStore.Files.getContentUri("external")
                values.put(MediaStore.Files.FileColumns.MIME_TYPE, blobFile.mimeType)
                values.put(
                    MediaStore.Files.FileColumns.TITLE,
                    blobFile.fileName
                )
                values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, blobFile.fileName)

                val uri = contentResolver.insert(collection, values)

                // Both "!!" throw if the insert or the stream fails, reported below.
                contentResolver.openOutputStream(uri!!)!!.use { os ->
                    os.write(decodedBytes)

                    os.flush()
                }

                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                // The extension is derived back from the stored MIME type (anything containing
                // "pdf" gives pdf, otherwise xlsx), and the viewer's type is then looked up from
                // that extension.
                val extension = if (blobFile.mimeType.contains("pdf")) "pdf" else "xlsx"
                intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension))
                // Lets the app that handles the view intent read the MediaStore URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    1,
                    intent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // With a fixed request code of 1, each new download cancels the previous
                        // PendingIntent; the viewer intent is implicit, so it stays immutable.
                        PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    } else {
                        PendingIntent.FLAG_CANCEL_CURRENT
                    }
                )

                val name = "name"
                val importance = NotificationManager.IMPORTANCE_LOW
                // Creating a channel with an ID that already exists makes no duplicate, so doing
                // it on every download is harmless; it must happen before notify.
                val channel = NotificationChannel("MYCHANNEL", name, importance)

                val notification =
                    Notification.Builder(context, "MYCHANNEL")
                        .setContentText("Se ha descargado el archivo")
                        .setContentTitle(blobFile.fileName)
                        .setContentIntent(pendingIntent)
                        .setChannelId("MYCHANNEL")
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .build()

                notificationManager.createNotificationChannel(channel)
                // The fixed notification ID 1 means each new download notification replaces the
                // previous one.
                notificationManager.notify(1, notification)
            }
            progress.dismiss()
            MessageModal(MessageType.SUCCESS, "Listo", "Se descargó el archivo").show(activity.supportFragmentManager, null)
        } catch (e: Exception) {
            // A payload that is not Base64 or a write that fails closes the progress modal and is
            // reported instead of leaving it shown.
            progress.dismiss()
            // Any failure in decoding, inserting or writing ends here and shows a connection-error
            // message.
            MessageModal(MessageType.CONNECTION_ERROR, "Algo salió mal", "No se pudo descargar el archivo").show(activity.supportFragmentManager, null)
        }
    }

}
