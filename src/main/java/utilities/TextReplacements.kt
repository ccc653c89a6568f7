package utilities

/**
 * HTML entities that the server leaves in content names, with the text that replaces each.
 */
object TextReplacements {
    val replacements = linkedMapOf(
        "&quot;" to "\"",
        "&#39;" to "'",
        "&lt;" to "<",
        "&gt;" to ">",
        "&amp;" to "&",
    )
}
