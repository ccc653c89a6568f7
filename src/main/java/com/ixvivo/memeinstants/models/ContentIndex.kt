package com.ixvivo.memeinstants.models

import androidx.annotation.Keep

/**
 * Keeps shrinkers from renaming or removing this class and its fields.
 */
@Keep
data class ContentIndex(
    val id: String,
    val tab: String,
    val name: String,
    val sound: String,
    val image: String,
) {
    // Leaves out the sound and image paths
    override fun toString(): String {
        return "ContentIndex(id=$id, name=$name, tab=$tab)"
    }
}
