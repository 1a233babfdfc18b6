/*
 * Plain data for one application; data-class equality compares all five fields.
 */
package com.dalsalia.tangomobilecommon.core.model

data class AxApplication (
    val name: String,
    val host: String,
    val color: Int,
    val icon: Int,
    val removeIcon: Int
)
