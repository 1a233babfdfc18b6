package com.dalsalia.tangomobilecommon.core.model

/**
 * The id defaults to 0 when none is given, and data-class equality compares every field, id
 * included.
 */
data class Favorite (
    val id: Int = 0,
    val userToken: String,
    val title: String,
    val app: AxApplication,
    val url: String
)
