/*
 * Serializable request body holding task id, command, prompt and DorribexOSS data, plus a spaceId
 * that may be null.
 */
package com.dorribex.models.req

import com.dorribex.models.DorribexOSS
import kotlinx.serialization.Serializable

@Serializable
data class AIStreamReqBody(
    val taskId: String,
    val command: String,
    val oss: DorribexOSS,
    val prompt: String,
    val spaceId: String?
)
