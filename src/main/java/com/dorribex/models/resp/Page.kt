/*
 * Serializable page record; the icon list is encoded and decoded through IconSerializer and
 * defaults to null when absent from input.
 */
package com.dorribex.models.resp

import kotlinx.serialization.Serializable

@Serializable
data class Page(
    val id: String,
    val title: String,
    @Serializable(with = IconSerializer::class)
    val icon: List<String>? = null,
)
