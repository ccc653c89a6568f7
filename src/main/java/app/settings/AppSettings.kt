package app.settings

import app.config.Tab

/**
 * The app's settings in one place. The server URLs are settings, so a run can point them at
 * another host.
 */
object AppSettings {
    var tabs: List<Tab> = listOf(
        Tab("popular", "Popular"),
        Tab("classic", "Classic"),
        Tab("premium", "Premium", premium = true),
    )
    var api = Api()
    var defaultCountry = "us"
    var economy = Economy()
    var adConfig = AdConfig()
    var premiumProductId = "premium"
    var interstitialAdUnitId = "interstitial"
    var premiumAdImageUrl = "https://content.example/memeinstants/premium_ad.png"

    data class Api(
        val contentUrl: String = "https://content.example/memeinstants/content.php",
        val countriesUrl: String = "https://content.example/memeinstants/countries.php",
        val analyticsUrl: String = "https://analytics.example/memeinstants/submit_analytics.php?key=YOUR_API_KEY",
    )

    data class Economy(val playScore: Int = 1)

    data class AdConfig(val minSecondsSinceCreated: Long = 60, val minSecondsSinceHidden: Long = 120)
}
