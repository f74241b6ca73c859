/*
 * Serializable payload carrying one required string id; JSON lacking id fails to decode.
 */
package com.dorribex.models.req

import kotlinx.serialization.Serializable

@Serializable
data class DeleteInstructionPayload(
    val id: String
)
