/*
 * Groups two task label strings as defaults, which each instance carries unless a caller overrides
 * them.
 */
package app.config

data class Task (
    val  instagram: String = "Instagram",
    val  rateApp: String = "RateApp",
)
