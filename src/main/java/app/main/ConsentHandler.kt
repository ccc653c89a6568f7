/*
 * Consent callback: once the consent info update succeeds, it tells AppLovin the user consented
 * only when the status is OBTAINED, then calls the activity's proceed either way.
 */
package app.main

import com.applovin.sdk.AppLovinPrivacySettings
import com.google.android.ump.ConsentInformation
import com.ixvivo.memeinstants.activities.MainActivity

class ConsentHandler(val activity: MainActivity) : ConsentInformation.OnConsentInfoUpdateSuccessListener {
    override fun onConsentInfoUpdateSuccess() {
        val mainActivity = activity
        if (mainActivity.consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
            AppLovinPrivacySettings.setHasUserConsent(true, mainActivity)
        }
        mainActivity.proceed()
    }
}
