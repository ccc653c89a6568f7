/*
 * Describes a tab: by default it is not premium, holds zero sounds and costs zero to unlock.
 */
package app.config

data class Tab(
    val id: String,
    val name: String,
    val premium: Boolean = false,
    val numberOfSounds: Int = 0,
    val unlockCost: Int = 0,
)
