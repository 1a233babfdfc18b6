/*
 * Forwards every IdentityProviderDataSource call to the given source through class delegation.
 */
package com.dalsalia.tangomobilecommon.core.data

class IdentityProviderRepository(
    dataSource: IdentityProviderDataSource
) : IdentityProviderDataSource by dataSource
