/*
 * Serializable record of one instruction, holding its prompt, title, emoji, description, status,
 * owner id and timestamps, with three keys in snake_case.
 */
package com.dorribex.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails unless every field except type is present.
 */
@Serializable
data class AIInstruction(
    val id: String,
    val active: Boolean,
    @SerialName("created_time")
    val createdTime: Long,
    val emoji: String,
    val prompt: String,
    val status: Int,
    val title: String,
    val description: String,
    val type: String? = null,
    @SerialName("updated_time")
    val updatedTime: Long,
    @SerialName("user_id")
    val userId: String
)
