/*
 * Abstract dialog fragment base whose subclasses hand nullable URI arrays to a callback.
 */
package com.dalsalia.tangomobilecommon.ui.components.actions_modal

import android.net.Uri

import androidx.fragment.app.DialogFragment

abstract class ActionModal(callback: (Array<Uri?>) -> Unit): DialogFragment()
