/*
 * Forwards every NexoUserDataSource call to the given source through class delegation.
 */
package com.dalsalia.tangomobilecommon.core.data

class NexoUserRepository(dataSource: NexoUserDataSource)
    : NexoUserDataSource by dataSource
