package app.config

/**
 * Meme Button data
 */
data class MemeButtonData(
    val id: String,
    val title: String,
    val locked: Boolean,
    val sound: String,
    val image: String,
    val tabId: String,
    val tabName: String,
    val goToTab: () -> Unit,
    val isVisible: Boolean = true,
    val showTabButton: Boolean,
)
