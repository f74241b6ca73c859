package com.dorribex.models

import kotlinx.serialization.Serializable

/**
 * Only type is required; missing text, url or path decode as null.
 */
@Serializable
data class ShareInParam(
    val type: String,
    val text: String? = null,
    val url: String? = null,
    val path: List<String>? = null
)
