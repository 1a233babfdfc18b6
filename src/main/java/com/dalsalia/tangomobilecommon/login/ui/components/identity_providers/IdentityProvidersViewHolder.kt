/*
 * Binds one identity provider cell: it shows the provider's image and sends taps on that image,
 * with the item and its index, to the data source's listener.
 */
package com.dalsalia.tangomobilecommon.login.ui.components.identity_providers

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.dalsalia.tangomobilecommon.core.model.login.IdentityProvider
import com.dalsalia.tangomobilecommon.login.R
import com.dalsalia.tangomobilecommon.utils.collections.CollectionDataSource
import com.dalsalia.tangomobilecommon.utils.collections.ViewHolder

class IdentityProvidersViewHolder(
    context: Context,
    itemView: View,
    private var dataSource: CollectionDataSource<IdentityProvider>
) :
    ViewHolder<IdentityProvider>(context, itemView, dataSource) {

    private val image: ImageView = itemView.findViewById(R.id.image)

    override fun setup(item: IdentityProvider, index: Int) {
        // item.image must be a drawable resource id.
        image.setImageResource(item.image)

        image.setOnClickListener {
            // The listener is read at tap time, so one set after binding still gets clicks; with
            // none set, taps are ignored.
            dataSource.listener?.onItemClick(item, index)
        }
    }
}
