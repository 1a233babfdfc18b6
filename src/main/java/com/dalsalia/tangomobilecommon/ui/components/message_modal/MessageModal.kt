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
 * rebinds it. They go in the arguments, so a modal the fragment manager recreates shows them again.
 */
open class MessageModal(
    type: MessageType = MessageType.INFO,
    title: String? = null,
    info: String? = null
) : DialogFragment() {

    /**
     * After recreation the fragment manager builds the modal with the defaults, and the saved
     * arguments it restores replace this bundle.
     */
    init {
        arguments = Bundle().apply {
            putSerializable(TYPE, type)
            putString(TITLE, title)
            putString(INFO, info)
        }
    }

    /**
     * Set in onViewCreated; a subclass must call super.onViewCreated before rebinding its click.
     */
    protected lateinit var acceptButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.message_modal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = requireArguments()
        // The cast holds because init always stores a MessageType under TYPE.
        view.findViewById<ImageView>(R.id.messageIcon).setImageResource((arguments.getSerializable(TYPE) as MessageType).icon)
        view.findViewById<TextView>(R.id.messageTitle).text = arguments.getString(TITLE)
        view.findViewById<TextView>(R.id.messageInfo).text = arguments.getString(INFO)
        acceptButton = view.findViewById(R.id.acceptButton)
        // Closing is the default action; a subclass that sets its own click listener replaces it.
        acceptButton.setOnClickListener { dismiss() }
    }

    companion object {
        private const val TYPE = "type"
        private const val TITLE = "title"
        private const val INFO = "info"
    }
}
