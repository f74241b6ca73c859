package com.dorribex.core.eventbus

/**
 * 主题事件类
 */
data class TopicEvent(
    val topic: String,
    val message: Any
)
