/*
 * Feeds identity provider cells to the list, reading the layout, items and count from the data
 * source on every call. That way the view's latest values are always used. Each holder also gets
 * the data source, so its clicks can reach the listener.
 */
package com.dalsalia.tangomobilecommon.login.ui.components.identity_providers

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalsalia.tangomobilecommon.core.model.login.IdentityProvider
import com.dalsalia.tangomobilecommon.utils.collections.CollectionDataSource

class IdentityProvidersAdapter(private val dataSource: CollectionDataSource<IdentityProvider>) :
    RecyclerView.Adapter<IdentityProvidersViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IdentityProvidersViewHolder {
        // The parent is passed only for its layout params; attachToRoot is false because the
        // RecyclerView attaches the view itself.
        val view = LayoutInflater.from(parent.context).inflate(
            dataSource.layout,
            parent,
            false
        )

        return IdentityProvidersViewHolder(
            parent.context, view, dataSource
        )
    }

    override fun onBindViewHolder(holder: IdentityProvidersViewHolder, position: Int) {
        // The position is passed on so click callbacks report the item's index.
        holder.setup(dataSource.items[position], position)
    }

    override fun getItemCount(): Int {
        return dataSource.items.size
    }
}
