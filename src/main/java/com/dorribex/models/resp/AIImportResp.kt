/*
 * Serializable response holding a required page id and a block id that may be null.
 */
package com.dorribex.models.resp

import kotlinx.serialization.Serializable

@Serializable
data class AIImportResp(
    val pageId: String,
    val blockId:String?
)
