/*
 * Base RecyclerView holder; each subclass fills its cell from an item through setup.
 */
package com.dalsalia.tangomobilecommon.utils.collections

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class ViewHolder<T>(context: Context, itemView: View, dataSource: CollectionDataSource<T>)
    :RecyclerView.ViewHolder(itemView),CollectionCellDataSource<T>
