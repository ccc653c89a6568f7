/*
 * Keeps a mutable balance and three string lists, each empty by default; copy() shares these same
 * list objects, so changing a list through one copy changes it in the other.
 */
package app.config

data class UserPreferences(
    var balance: Int = 0,
    val unlockedItems: MutableList<String> = mutableListOf(),
    val completedTasks: MutableList<String> = mutableListOf(),
    val favoriteSounds: MutableList<String> = mutableListOf(),
)
