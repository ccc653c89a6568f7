/*
 * Holds one content index entry: its id and name, optional image and sound file names, and play
 * counts that default to zero.
 */
package com.ixvivo.memeinstants.models.dto

import androidx.annotation.Keep

@Keep
data class ContentIndexDto(
    val id: String,
    val name: String,
    val image_filename: String?,
    val sound_filename: String?,
    val plays: Int = 0,
    val plays_1d: Int = 0,
    val plays_7d: Int = 0
)
