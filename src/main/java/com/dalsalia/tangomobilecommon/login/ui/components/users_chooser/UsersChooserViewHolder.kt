/*
 * Fills one user cell with an avatar decoded from an image file path and the user's full name, and
 * routes taps to the data source's listener. A tap on the avatar selects the user through
 * onItemClick; a tap on the text area asks for sign-off.
 */
package com.dalsalia.tangomobilecommon.login.ui.components.users_chooser

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalsalia.tangomobilecommon.core.model.NxUser
import com.dalsalia.tangomobilecommon.login.R
import com.dalsalia.tangomobilecommon.utils.collections.CollectionDataSource
import com.dalsalia.tangomobilecommon.utils.collections.ViewHolder
import java.io.File

class UsersChooserViewHolder(context: Context, itemView: View, private val dataSource: CollectionDataSource<NxUser>): ViewHolder<NxUser>(context, itemView, dataSource) {

    private val avatar: ImageView = itemView.findViewById(R.id.avatar)
    private val fullName: TextView = itemView.findViewById(R.id.fullName)

    override fun setup(item: NxUser, index: Int) {
        // Clips the image to the view's outline, so the avatar takes the shape of its background
        // from the layout.
        avatar.clipToOutline = true
        // A user with no image path is shown without an avatar.
        val file = item.image?.let { File(it) }
        // decodeFile returns null when the file is missing or can't be decoded, which leaves the
        // avatar empty; decoding runs on the calling thread on every bind.
        val bitmap = file?.let { BitmapFactory.decodeFile(it.absolutePath) }
        avatar.setImageBitmap(bitmap)
        fullName.text = "${item.name} ${item.surname}"
        avatar.setOnClickListener {
            // The listener is read when the tap happens, not at bind time, so a listener set after
            // binding still receives it.
            dataSource.listener?.onItemClick(item, index)
        }

        itemView.findViewById<ViewGroup>(R.id.textContainer).setOnClickListener {
            // Whenever a listener is set, it must implement OnUserClickedListener for this cast to
            // succeed.
            if (dataSource.listener != null) {
                (dataSource.listener as OnUserClickedListener).onSignOffClick(item)
            }
        }
    }
}
