package com.dalsalia.tangomobilecommon.ui.components.actions_modal

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView

import com.dalsalia.tangomobilecommon.R

import java.io.ByteArrayOutputStream

/**
 * The callback has a default, so the fragment manager can recreate the modal; a recreated one
 * answers no one.
 */
class ImageActionModal(callback: (Array<Uri?>) -> Unit = {}): ActionModal(callback), View.OnClickListener {

    private lateinit var close: Button
    private lateinit var camera: ViewGroup
    private lateinit var gallery: ViewGroup
    private lateinit var icon: AppCompatImageView

    /**
     * The web view takes no further file request until this one is answered, so a modal closed
     * without an image (close, cancel, back) answers with none.
     */
    private var answered = false
    private val answer: (Array<Uri?>) -> Unit = {
        answered = true
        callback(it)
    }

    /**
     * Registration must happen before the fragment is created, which is why this is a property
     * initializer.
     */
    private val cameraIntentResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
        if (it.resultCode == Activity.RESULT_OK){
            // Without EXTRA_OUTPUT, the camera returns only a thumbnail Bitmap under "data". The
            // cast throws if it is absent.
            val imageBitmap = it.data?.extras?.get("data") as Bitmap
            val bytes = ByteArrayOutputStream().apply {
                imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, this)
            }

            /*** Rotate bitmap by 90 degrees ***/
            val matrix = Matrix()
            matrix.postRotate(90f)
            // The 90° matrix swaps the dimensions, so 160x120 becomes 120x160.
            val rotatedBitmap = Bitmap.createBitmap(imageBitmap, 0,0, imageBitmap.width, imageBitmap.height, matrix, true)

            // Saves the image as a new MediaStore entry titled "default" and returns its content
            // URI as a string, or null when the save fails, which hands back no image.
            val path = MediaStore.Images.Media.insertImage(requireContext().contentResolver, rotatedBitmap, "default", null)
            answer(arrayOf(path?.let { Uri.parse(it) }))
        }

        // The modal closes on every outcome, including cancel.
        dismiss()
    }

    private val imageIntentResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
        if (it.resultCode == Activity.RESULT_OK){
            // The answer carries the URI that came back; cancelling or returning no data is
            // answered with no image when the modal closes.
            if(it.data?.data != null)
                answer(arrayOf(it.data!!.data!!))
        }

        dismiss()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // The style has to be set before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.Theme_App_Dialog_FullScreen)

        super.onCreate(savedInstanceState)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!answered) answer(arrayOf())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.picture_action_modal_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        close = view.findViewById(R.id.close)
        camera = view.findViewById(R.id.camera)
        gallery = view.findViewById(R.id.gallery)
        icon = view.findViewById(R.id.icon)

        close.setOnClickListener(this)
        camera.setOnClickListener(this)
        gallery.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id){
            camera.id -> {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                cameraIntentResult.launch(intent)
            }

            gallery.id -> {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "image/*"
                imageIntentResult.launch(intent)
            }

            close.id -> {
                dismiss()
            }
        }

    }
}
