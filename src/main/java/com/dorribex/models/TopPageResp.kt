package com.dorribex.models

import kotlinx.serialization.Serializable

/**
 * 获取顶层页面响应
 */
@Serializable
data class TopPageResp(
    val topPages: List<WSPage>
)
