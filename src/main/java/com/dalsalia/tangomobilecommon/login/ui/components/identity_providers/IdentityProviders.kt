/*
 * A list view of identity providers that is also its own CollectionDataSource: it holds the items,
 * the cell layout and the click listener, and passes itself to the adapter, which reads those
 * values when building and binding cells. Each constructor calls inflate, so the layout manager
 * and adapter are set whether the view is built in code or from XML.
 */
package com.dalsalia.tangomobilecommon.login.ui.components.identity_providers

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.dalsalia.tangomobilecommon.core.model.login.IdentityProvider
import com.dalsalia.tangomobilecommon.login.R
import com.dalsalia.tangomobilecommon.utils.collections.CollectionCellClickListener
import com.dalsalia.tangomobilecommon.utils.collections.CollectionDataSource
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

class IdentityProviders : RecyclerView, CollectionDataSource<IdentityProvider> {

    override var listener: CollectionCellClickListener<IdentityProvider>? = null
    override var layout: Int = R.layout.identity_provider_layout
    /**
     * Assigning a new list redraws every cell through the adapter. The starting value comes from
     * the interface's default.
     */
    override var items: List<IdentityProvider> = super.items
        set(value) {
            field = value
            // The adapter may still be null if items is assigned before inflate has run.
            adapter?.notifyDataSetChanged()
        }

    constructor(context: Context) : super(context) {
        inflate()
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        inflate()
    }

    constructor(context: Context, attr: AttributeSet, defStyle: Int) : super(
        context,
        attr,
        defStyle
    ) {
        inflate()
    }

    private fun inflate() {
        layoutManager = getFlexLayout()
        adapter = IdentityProvidersAdapter(this)
    }

    private fun getFlexLayout(): FlexboxLayoutManager {
        val manager = FlexboxLayoutManager(context)
        // Cells wrap into rows; in each row the first and last cells sit at the edges and the
        // leftover space is split between them.
        manager.justifyContent = JustifyContent.SPACE_BETWEEN
        return manager
    }
}
