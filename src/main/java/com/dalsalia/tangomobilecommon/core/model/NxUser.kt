package com.dalsalia.tangomobilecommon.core.model

/**
 * The image is the only nullable field, so readers must handle a user who has none.
 */
data class NxUser(
    val name: String,
    val surname: String,
    val email: String,
    val image: String?,
    val token: String
)
