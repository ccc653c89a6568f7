/*
 * Holds store and Instagram link strings as constructor defaults, which callers may override.
 */
package app.config

/**
 * The review entries use store app schemes rather than web addresses.
 */
data class Meta(
    val instagramUrl: String = "https://www.instagram.com/examplestudio/",
    val playStoreReview: String = "market://details?id=com.examplestudio.soundboard",
    val appStoreReview: String = "itms-apps://apps.apple.com/app/id{IOS_APP_ID}?action=write-review",
    val playStoreUrl: String = "https://play.google.com/store/apps/details?id=com.examplestudio.soundboard",
)
