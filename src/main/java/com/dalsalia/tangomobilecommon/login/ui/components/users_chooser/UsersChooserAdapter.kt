/*
 * Binds users from a CollectionDataSource into cells. Each cell is inflated from the source's
 * layout id and handed to a UsersChooserViewHolder together with the source, so taps reach the
 * source's listener. Count and positions are read live from the source's items, which is why
 * replacing them needs a notify call.
 */
package com.dalsalia.tangomobilecommon.login.ui.components.users_chooser

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalsalia.tangomobilecommon.core.model.NxUser
import com.dalsalia.tangomobilecommon.utils.collections.CollectionDataSource

class UsersChooserAdapter(private val dataSource: CollectionDataSource<NxUser>): RecyclerView.Adapter<UsersChooserViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UsersChooserViewHolder {
        // attachToRoot is false because the RecyclerView adds the cell itself.
        val view = LayoutInflater.from(parent.context).inflate(dataSource.layout, parent, false)
        return UsersChooserViewHolder(parent.context, view, dataSource)
    }

    override fun onBindViewHolder(holder: UsersChooserViewHolder, position: Int) {
        holder.setup(dataSource.items[position], position)
    }

    override fun getItemCount(): Int {
        return dataSource.items.size
    }
}
