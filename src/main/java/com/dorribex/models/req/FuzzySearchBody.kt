/*
 * Serializable search request; fields missing from decoded input fall back to fuzzy, descending,
 * active 1 and title-only.
 */
package com.dorribex.models.req

import kotlinx.serialization.Serializable

@Serializable
data class FuzzySearchBody(
    val query: String,
    val workspaceId: String,
    val fuzzy: Boolean = true,
    val order: String = "desc",
    val active: Int = 1,
    val titleOnly: Boolean = true
)
