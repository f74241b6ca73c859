/*
 * Holds the OSS upload policy fields read from JSON by kotlinx.serialization, and turns them into
 * the string map used as upload form fields.
 */
package com.dorribex.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * OSS上传策略数据
 */
@Serializable
data class PolicyFormData(
    @SerialName("OSSAccessKeyId")
    val ossAccessKeyId: String,

    val policy: String,

    @SerialName("Signature")
    val signature: String,

    @SerialName("x-oss-security-token")
    val securityToken: String? = null
) {
    // 转换为表单字段，securityToken 为空时不加入
    fun toMap(): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            // The map keys repeat the @SerialName values, so the form and the JSON use the same
            // field names.
            put("OSSAccessKeyId", ossAccessKeyId)
            put("policy", policy)
            put("Signature", signature)
            securityToken?.let { put("x-oss-security-token", it) }
        }
    }
}
