package app.main

import com.applovin.sdk.AppLovinPrivacySettings
import com.ixvivo.memeinstants.activities.MainActivity

class ConsentHandler(val activity: MainActivity) : z2.a_2 {
    override fun a() {
        val companion = MainActivity.defaultFlag
        val mainActivity = activity
        // AppLovin consent is set only for stored status 3; startup proceeds either way.
        if (mainActivity.consentInformation.a.b.getInt("consent_status", 0) == 3) {
            AppLovinPrivacySettings.setHasUserConsent(true, mainActivity)
        }
        mainActivity.proceed()
    }
}
