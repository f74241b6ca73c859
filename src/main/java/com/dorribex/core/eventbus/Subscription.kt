package com.dorribex.core.eventbus

import kotlinx.coroutines.Job

/**
 * 订阅信息（内部使用）
 */
internal data class Subscription(
    val topic: String,
    val handler: (Any) -> Unit,
    var job: Job? = null
)
