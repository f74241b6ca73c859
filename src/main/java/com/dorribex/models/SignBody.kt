/*
 * Carries an upload file's name, size, type and space id; serialization goes through
 * SignBodySerializer, and toMap adds a fixed "OSSPath" entry of "static".
 */
package com.dorribex.models

import kotlinx.serialization.Serializable

@Serializable(with = SignBodySerializer::class)
data class SignBody(
    //文件名称
    val fileName: String,
    //文件大小
    val fileSize: Int,
    //文件类型
    val type: String? = null,
    //当前空间id
    val spaceId: String,
) {

    fun toMap(): Map<String, Any?> {
        return mapOf(
            "fileName" to fileName,
            "fileSize" to fileSize,
            "type" to type,
            "spaceId" to spaceId,
            "OSSPath" to "static"
        )
    }
}
