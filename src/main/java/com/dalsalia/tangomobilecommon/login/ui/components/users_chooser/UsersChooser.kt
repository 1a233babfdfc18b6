/*
 * A scrolling two-column grid of users that acts as its own data source: the adapter reads items,
 * layout id and listener back from this view. Every constructor runs inflate, so the grid layout
 * manager, adapter and snap helper are installed whether the view is built in code or from XML.
 * Assigning items refreshes the whole grid.
 */
package com.dalsalia.tangomobilecommon.login.ui.components.users_chooser

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.dalsalia.tangomobilecommon.core.model.NxUser
import com.dalsalia.tangomobilecommon.login.R
import com.dalsalia.tangomobilecommon.utils.collections.CollectionCellClickListener
import com.dalsalia.tangomobilecommon.utils.collections.CollectionDataSource

class UsersChooser: RecyclerView, CollectionDataSource<NxUser> {

    constructor(context: Context): super(context) { inflate() }
    constructor(context: Context, attr: AttributeSet): super(context, attr) { inflate() }
    constructor(context: Context, attr: AttributeSet, defStyle: Int): super(context, attr, defStyle) { inflate() }

    override var listener: CollectionCellClickListener<NxUser>? = null
    override var layout: Int = R.layout.user_chooser_item_layout
    /**
     * Starts from the data source's default items; the setter calls notifyDataSetChanged, so
     * replacing the list redraws every cell rather than diffing old and new.
     */
    override var items: List<NxUser> = super.items
        set(value) {
            field = value
            adapter?.notifyDataSetChanged()
        }

    private fun inflate() {
        this.layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        // The adapter is given this view as its data source, so later changes to layout, items or
        // listener are picked up on the next bind.
        this.adapter = UsersChooserAdapter(this)
        this.overScrollMode = OVER_SCROLL_NEVER

        val snapHelper: SnapHelper = LinearSnapHelper()
        // LinearSnapHelper settles a fling so that a cell lands aligned instead of stopping
        // part-way.
        snapHelper.attachToRecyclerView(this)
    }
}
