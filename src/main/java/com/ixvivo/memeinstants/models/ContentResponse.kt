/*
 * Wraps a nullable list of content index entries in a single data field.
 */
package com.ixvivo.memeinstants.models

import androidx.annotation.Keep

import com.ixvivo.memeinstants.models.dto.ContentIndexDto

@Keep
data class ContentResponse(val data: List<ContentIndexDto>?)
