package com.dorribex.models

import kotlinx.serialization.Serializable

/**
 * Only type is required; missing text, url or uris decode as null.
 */
@Serializable
data class ShareInParam(
    val type: String,
    val text: String? = null,
    val url: String? = null,
    val uris: List<String>? = null
)
