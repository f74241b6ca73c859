/*
 * Serializable request body holding a DorribexOSS value, a space id, text content and a page id
 * that may be null.
 */
package com.dorribex.models.req

import com.dorribex.models.DorribexOSS
import kotlinx.serialization.Serializable

@Serializable
data class MobileAIBlockImport(
    val oss: DorribexOSS,
    val pageId:String?,
    val spaceId:String,
    val content:String,
)
