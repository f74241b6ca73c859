/*
 * Serializable enum of instruction types, with AUDIO encoded as the lowercase string audio.
 */
package com.dorribex.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class InstructionType {
    @SerialName("audio")
    AUDIO
}
