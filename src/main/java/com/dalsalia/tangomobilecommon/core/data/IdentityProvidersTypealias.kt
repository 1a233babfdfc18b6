/*
 * Names the callback type that receives a loaded list of identity providers.
 */
package com.dalsalia.tangomobilecommon.core.data

import com.dalsalia.tangomobilecommon.core.model.login.IdentityProvider

typealias IdentityProviders = (List<IdentityProvider>) -> Unit
