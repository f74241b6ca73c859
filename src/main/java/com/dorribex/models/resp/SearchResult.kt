/*
 * Serializable response that holds a required list of Page records.
 */
package com.dorribex.models.resp

import kotlinx.serialization.Serializable

@Serializable
data class SearchResult(
    val items: List<Page>,
)
