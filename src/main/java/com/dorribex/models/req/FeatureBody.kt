/*
 * Serializable request body holding a nullable space id, a key list and client details.
 */
package com.dorribex.models.req

import kotlinx.serialization.Serializable

@Serializable
data class FeatureBody(
    val spaceId: String?,
    // 所有的key
    val keys: List<String>,
    val client: ClientInfo
)
