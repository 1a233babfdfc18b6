/*
 * Receives a tapped collection item together with its position.
 */
package com.dalsalia.tangomobilecommon.utils.collections

interface CollectionCellClickListener<T> {

    fun onItemClick(item: T, index: Int)

}
