/*
 * Pairs each identity provider with its string identifier.
 */
package com.dalsalia.tangomobilecommon.login.utils

enum class IdentityProvidersIdentifiers(val id: String){
    GOOGLE("Google"),
    FACEBOOK("Facebook"),
    YAHOO("Yahoo"),
    /**
     * This identifier differs from the constant's name.
     */
    MICROSOFT("WindowsLive")
}
