package app.exceptions.android

import app.exceptions.ThrowableSuppressor

/**
 * Uses the built-in Throwable.addSuppressed() on Android API 19 and above,
 * or when the SDK version cannot be determined.
 */
internal class AndroidThrowableSuppressor : ThrowableSuppressor() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Only a known SDK below 19 takes the reflective path; an unknown (null) version calls
        // addSuppressed directly.
        if (SdkVersionHolder.sdkVersion?.let { it < 19 } == true) {
            super.addSuppressed(cause, exception)
        } else {
            cause.addSuppressed(exception)
        }
    }

    private object SdkVersionHolder {
        /**
         * Null when the Build class or field is absent, the value is not an Int, or it is not
         * positive.
         */
        val sdkVersion =
            runCatching {
                Class.forName("android.os.Build\$VERSION")
                    .getField("SDK_INT")
                    .get(null)
            }
                .getOrNull()?.let { it as? Int }
                ?.takeIf { it > 0 }
    }
}
