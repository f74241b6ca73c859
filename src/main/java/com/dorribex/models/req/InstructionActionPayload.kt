/*
 * Pairs a type string with an instruction of any type T, serializable when T itself is
 * serializable.
 */
package com.dorribex.models.req

import kotlinx.serialization.Serializable

@Serializable
data class InstructionActionPayload<T>(
    val type: String,
    val instruction: T
)
