package com.ixvivo.memeinstants.models

import androidx.annotation.Keep

/**
 * One posted analytics entry: how often the action name happened for a content id.
 */
@Keep
data class AnalyticsEvent(
    val id: String,
    val count: Int,
    val name: String,
)
