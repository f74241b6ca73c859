/*
 * Serializable record of an uploaded object's bucket, URL and size, with a per-instance task ID
 * and a plain map export.
 */
package com.dorribex.models

import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * OSS 上传数据结构
 */
@Serializable
data class DorribexOSS(
    val bucket: String,
    val url: String,
    @SerialName("filesize")
    val fileSize: Int? = 0
) {
    /**
     * 生成任务 ID（UUID）
     */
    val taskId: String by lazy {
        // Generated once, on first access, for each instance, so a copy() gets a fresh ID.
        UUID.randomUUID().toString()
    }
    
    /**
     * 转换为 JSON 格式
     */
    fun toJson(): Map<String, Any> {
        // A null fileSize is written as 0, and taskId is left out.
        return mapOf(
            "bucket" to bucket,
            "url" to url,
            "filesize" to (fileSize ?: 0)
        )
    }
}
