/*
 * Records one user action by id, name and location, with type set to SOUND when a caller omits it.
 */
package app.config

data class UserAction(
    val id: String,
    val name: String,
    val location: String,
    val type: String = "SOUND",

)
