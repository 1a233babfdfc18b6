package com.dalsalia.tangomobilecommon.ui.components.progress_modal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.DialogFragment

/**
 * A dialog holding only an indeterminate progress indicator while a request runs.
 */
class ProgressModal : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The bar is the whole content; with no layout or arguments, a recreated modal looks the
        // same.
        return ProgressBar(requireContext())
    }
}
