// Stand-in for AppLovin privacy settings (not served by the registry): the consent flag goes to the log.
package com.applovin.sdk

import android.content.Context
import android.util.Log

object AppLovinPrivacySettings {
    @JvmStatic
    fun setHasUserConsent(hasUserConsent: Boolean, context: Context) {
        Log.i("AppLovinSdk", "setHasUserConsent($hasUserConsent)")
    }
}
