/*
 * Extends the user cell click listener with a separate sign-off callback, raised from a user
 * cell's text area.
 */
package com.dalsalia.tangomobilecommon.login.ui.components.users_chooser

import com.dalsalia.tangomobilecommon.core.model.NxUser
import com.dalsalia.tangomobilecommon.utils.collections.CollectionCellClickListener

interface OnUserClickedListener: CollectionCellClickListener<NxUser> {
    fun onSignOffClick(user: NxUser)
}
