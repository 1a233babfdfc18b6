/*
 * Declares a visibility flag whose default getter always reports false.
 */
package com.dalsalia.tangoreportesmobile.utils

interface FragmentState {
    var isFragmentVisibleInContainer: Boolean
        get() = false
        set(value) {
            TODO()
        }
}
