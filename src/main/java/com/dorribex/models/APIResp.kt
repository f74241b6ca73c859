/*
 * Serializable response wrapper carrying a message, a numeric code and an optional payload that
 * defaults to null.
 */
package com.dorribex.models

import kotlinx.serialization.Serializable

@Serializable
data class APIResp<T>(
    val message: String,
    val code: Int,
    val data: T? = null,
)
