/*
 * Defines account-notification channels, each built lazily at default importance, and hands them
 * out keyed as "xiaomi" and "normal".
 */
package com.dorribex.core.sdk.push

import android.app.NotificationChannel
import android.app.NotificationManager

object AndroidChannelAccountManager {
    val xiaomi: NotificationChannel by lazy {
        NotificationChannel("105945", "日程管理", NotificationManager.IMPORTANCE_DEFAULT)
            .apply {
                description = "提醒用户使用相关消息"
            }
    }
    val normal: NotificationChannel by lazy {
        NotificationChannel("ACCOUNT", "账户通知", NotificationManager.IMPORTANCE_DEFAULT)
            .apply {
                description = "账户通知"
            }
    }
    /**
     * Reading both properties here builds any channel not yet made, and later calls return the
     * same two instances.
     */
    fun toMap(): Map<String, NotificationChannel> {
        return mapOf(
            "xiaomi" to xiaomi,
            "normal" to normal,
        )
    }
}
