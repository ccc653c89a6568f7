// Stand-in for Google UMP consent (not served by the registry): no consent server; the status is
// read from SharedPreferences "ump_consent" / "consent_status" so a test can set it.
package com.google.android.ump

import android.app.Activity
import android.content.Context

object UserMessagingPlatform {
    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation =
        ConsentInformation(context.applicationContext ?: context)
}

class ConsentInformation internal constructor(private val context: Context) {
    val consentStatus: Int
        get() = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE)
            .getInt("consent_status", ConsentStatus.UNKNOWN)

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener,
    ) {
        // Calls onSuccess at once and never onFailure, ignoring activity and params. The real UMP
        // requests consent information over the network first and can report a failure.
        onSuccess.onConsentInfoUpdateSuccess()
    }

    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: FormError)
    }
}

class FormError(val errorCode: Int, val message: String)

class ConsentRequestParameters internal constructor() {
    class Builder {
        fun build(): ConsentRequestParameters = ConsentRequestParameters()
    }
}
