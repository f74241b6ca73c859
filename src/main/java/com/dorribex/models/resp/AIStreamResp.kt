package com.dorribex.models.resp

import kotlinx.serialization.Serializable

/** The payload of each AI stream event: a progress or error message. */
@Serializable
data class AIStreamResp(
    val message: String? = null,
)
