/*
 * Describes a collection to its cells: items, cell layout, selected position, and a click listener
 * that setOnItemClickListener stores.
 */
package com.dalsalia.tangomobilecommon.utils.collections

interface CollectionDataSource<T> {

    var listener: CollectionCellClickListener<T>?

    var items: List<T>
        get() = mutableListOf()
        set(value) { throw NotImplementedError() }

    /**
     * Has no default, so reading or writing it throws unless overridden.
     */
    var layout: Int
        get() = throw NotImplementedError()
        set(value) { throw NotImplementedError() }

    var selected: Int?
        get() = null
        set(value) { throw NotImplementedError() }

    fun setOnItemClickListener(listener: CollectionCellClickListener<T>) {
        this.listener = listener;
    }

}
