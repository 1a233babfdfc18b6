/*
 * Dialog that binds a FavoritesList to FavoritesViewModel. The view model's list LiveData fills
 * the cells, and each add or remove goes back to the view model together with the data source's
 * URL. The listener hears about an opened favorite and about every closing of the dialog, whatever
 * the cause.
 */
package com.dalsalia.tangomobilecommon.ui.components.favorites

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels

import com.dalsalia.tangomobilecommon.R
import com.dalsalia.tangomobilecommon.core.model.Favorite
import com.dalsalia.tangomobilecommon.viewmodels.FavoritesViewModel

/**
 * Lists the current user's favorites over the given page. The entry with id 0 is the view model's
 * "Agregar", which adds the page; any other entry opens its URL through the listener.
 */
class Favorites(private val dataSource: FavoritesModalDataSource) : DialogFragment(), OnFavoriteClickedListener {

    var listener: FavoritesListener? = null
    /**
     * Scoped to this fragment, so each new dialog gets a fresh view model and fetches again in
     * onViewCreated.
     */
    private val viewModel: FavoritesViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.favorites_modal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val favoritesList = view.findViewById<FavoritesList>(R.id.favoritesList)
        favoritesList.setOnItemClickListener(this)
        // Observing with the view's lifecycle stops updates once the view is gone, and each posted
        // list replaces the cells wholesale.
        viewModel.list.observe(viewLifecycleOwner) { favoritesList.items = it }
        viewModel.getFavorites(dataSource.url)
    }

    override fun onItemClick(item: Favorite, index: Int) {
        if (item.id == 0) {
            viewModel.addFavorite(dataSource.url, dataSource.title)
        } else {
            listener?.onFavoriteItemClicked(item.app, item.url)
            // Opening a favorite also closes the dialog, which leads to onDismiss and so to
            // onFavoriteModalClosed after onFavoriteItemClicked.
            dismiss()
        }
    }

    override fun onRemoveClick(favorite: Favorite) {
        viewModel.removeFavorite(favorite, dataSource.url)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onFavoriteModalClosed()
    }
}
