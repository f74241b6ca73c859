/*
 * Defines work-reminder channels in the same way, each built lazily at default importance and
 * keyed as "xiaomi" and "normal".
 */
package com.dorribex.core.sdk.push

import android.app.NotificationChannel
import android.app.NotificationManager

object AndroidChannelWorkManager {
    /**
     * Has the same id, name and description as AndroidChannelAccountManager.xiaomi but is a
     * separate object; only the "normal" channel differs between the two.
     */
    val xiaomi: NotificationChannel by lazy {
        NotificationChannel("105945", "日程管理", NotificationManager.IMPORTANCE_DEFAULT)
            .apply {
                description = "提醒用户使用相关消息"
            }
    }
    val normal: NotificationChannel by lazy {
        NotificationChannel("WORK", "工作事项提醒", NotificationManager.IMPORTANCE_DEFAULT)
            .apply {
                description = "工作事项提醒"
            }
    }
    fun toMap(): Map<String, NotificationChannel> {
        return mapOf(
            "xiaomi" to xiaomi,
            "normal" to normal,
        )
    }
}
