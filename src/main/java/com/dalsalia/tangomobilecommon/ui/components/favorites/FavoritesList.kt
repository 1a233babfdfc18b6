/*
 * Shows favorites in a RecyclerView that serves as its own CollectionDataSource. FavoritesAdapter
 * reads layout and items back from the list, FavoritesViewHolder binds each cell, and clicks reach
 * whatever listener the list holds. Replacing items redraws every row, and the remove icon only
 * acts when that listener is an OnFavoriteClickedListener.
 */
package com.dalsalia.tangomobilecommon.ui.components.favorites

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalsalia.tangomobilecommon.R
import com.dalsalia.tangomobilecommon.core.model.Favorite
import com.dalsalia.tangomobilecommon.utils.collections.CollectionCellClickListener
import com.dalsalia.tangomobilecommon.utils.collections.CollectionDataSource
import com.dalsalia.tangomobilecommon.utils.collections.ViewHolder

/**
 * Extends the cell click listener with the remove action of a favorite cell.
 */
interface OnFavoriteClickedListener : CollectionCellClickListener<Favorite> {
    /**
     * Called with the favorite whose remove icon was tapped, apart from the click on the cell
     * itself.
     */
    fun onRemoveClick(favorite: Favorite)
}

/**
 * Vertical list of favorites that is its own data source, like IdentityProviders and UsersChooser.
 */
class FavoritesList(context: Context, attr: AttributeSet) : RecyclerView(context, attr),
    CollectionDataSource<Favorite> {

    override var listener: CollectionCellClickListener<Favorite>? = null
    override var layout: Int = R.layout.favorite_item_layout
    /**
     * Starts from the interface's default list. The setter reports a whole-data change, so a
     * replaced list is redrawn in full even when only one entry differs.
     */
    override var items: List<Favorite> = super.items
        set(value) {
            field = value
            adapter?.notifyDataSetChanged()
        }

    init {
        layoutManager = LinearLayoutManager(context)
        // The adapter holds this list as its data source, so it always reads the current items.
        adapter = FavoritesAdapter(this)
    }
}

class FavoritesAdapter(private val dataSource: CollectionDataSource<Favorite>) :
    RecyclerView.Adapter<FavoritesViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoritesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(dataSource.layout, parent, false)
        return FavoritesViewHolder(parent.context, view, dataSource)
    }

    override fun onBindViewHolder(holder: FavoritesViewHolder, position: Int) {
        // The position doubles as the index passed on to the click listener.
        holder.setup(dataSource.items[position], position)
    }

    override fun getItemCount(): Int = dataSource.items.size
}

/**
 * Binds one favorite: the cell opens it and the application's remove icon removes it.
 */
class FavoritesViewHolder(context: Context, itemView: View, private val dataSource: CollectionDataSource<Favorite>) :
    ViewHolder<Favorite>(context, itemView, dataSource) {

    private val icon: ImageView = itemView.findViewById(R.id.icon)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val remove: ImageView = itemView.findViewById(R.id.remove)

    override fun setup(item: Favorite, index: Int) {
        icon.setImageResource(item.app.icon)
        title.text = item.title
        remove.setImageResource(item.app.removeIcon)
        itemView.setOnClickListener { dataSource.listener?.onItemClick(item, index) }
        // The as? cast drops the removal when the listener only handles plain cell clicks.
        remove.setOnClickListener { (dataSource.listener as? OnFavoriteClickedListener)?.onRemoveClick(item) }
    }
}
