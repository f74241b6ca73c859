/*
 * Serializable instruction form in which id may be omitted, decoding as null.
 */
package com.dorribex.models.req

import kotlinx.serialization.Serializable

@Serializable
data class InstructionForm(
    val id: String? = null,
    val emoji: String,
    val title: String,
    val prompt: String
)
