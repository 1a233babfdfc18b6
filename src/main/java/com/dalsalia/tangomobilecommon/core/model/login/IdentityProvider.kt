/*
 * Pairs a provider id string with an integer image value.
 */
package com.dalsalia.tangomobilecommon.core.model.login

data class IdentityProvider(val id: String, val image: Int)
