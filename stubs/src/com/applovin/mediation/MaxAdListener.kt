// Stand-in for the AppLovin MAX ad listener (not served by the registry).
package com.applovin.mediation

interface MaxAdListener {
    fun onAdHidden()
}
