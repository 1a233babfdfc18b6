package com.dalsalia.tangomobilecommon.ui.components.message_modal

/**
 * Each kind of message carries the icon its modal shows.
 */
enum class MessageType(val icon: Int) {
    /**
     * All icons are platform drawables, so the enum needs no app resources.
     */
    SUCCESS(android.R.drawable.checkbox_on_background),
    INFO(android.R.drawable.ic_dialog_info),
    CONNECTION_ERROR(android.R.drawable.ic_dialog_alert)
}
