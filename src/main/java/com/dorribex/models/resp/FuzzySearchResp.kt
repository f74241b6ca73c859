package com.dorribex.models.resp

import kotlinx.serialization.Serializable

@Serializable
data class FuzzySearchResp(
    val result: SearchResult,
)
