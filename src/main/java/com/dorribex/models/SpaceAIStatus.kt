package com.dorribex.models

import kotlinx.serialization.Serializable

/**
 * Dorribex AI 功能状态响应
 */
@Serializable
data class SpaceAIStatus(
    val spaceUsage: Int,
    val spaceUserUsage: Int,
    val spaceLimit: Int,
    val spaceUserLimit: Int,
    val enabled: Boolean,
    val status: String,
    /** 错误响应时为 true */
    val error: Boolean? = null,
    val errorCode: Int? = null,
    val message: String? = null
) {
    /**
     * 判断当前状态是否为错误
     *
     * @return true 表示这是一个错误响应
     */
    fun isError(): Boolean = error == true
}
