/*
 * Lets a cell fill its view from one item and its position.
 */
package com.dalsalia.tangomobilecommon.utils.collections

interface CollectionCellDataSource<T> {

    fun setup(item: T, index: Int)

}
