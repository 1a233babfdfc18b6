package com.dalsalia.tangomobilecommon.ui.components.message_modal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.dalsalia.tangomobilecommon.R

/**
 * Shows a title and a text under the type's icon; the accept button closes it unless a subclass
 * rebinds it.
 */
open class MessageModal(
    private val type: MessageType,
    private val title: String?,
    private val info: String?
) : DialogFragment() {

    protected lateinit var acceptButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.message_modal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.messageIcon).setImageResource(type.icon)
        view.findViewById<TextView>(R.id.messageTitle).text = title
        view.findViewById<TextView>(R.id.messageInfo).text = info
        acceptButton = view.findViewById(R.id.acceptButton)
        acceptButton.setOnClickListener { dismiss() }
    }
}
