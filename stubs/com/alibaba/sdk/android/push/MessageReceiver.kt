// Stand-in for Aliyun push's MessageReceiver (the push service can't be had here): a
// BroadcastReceiver that hands what the service would deliver to the app's overrides. A
// message is fed to it as an intent with one of the ACTION_* actions and the EXTRA_* extras.
package com.alibaba.sdk.android.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alibaba.sdk.android.push.notification.CPushMessage
import org.json.JSONObject

abstract class MessageReceiver : BroadcastReceiver() {
    companion object {
        const val ACTION_MESSAGE = "com.alibaba.sdk.android.push.RECEIVE"
        const val ACTION_NOTIFICATION = "com.alibaba.sdk.android.push.NOTIFICATION"
        const val ACTION_NOTIFICATION_OPENED = "com.alibaba.sdk.android.push.NOTIFICATION_OPENED"
        const val ACTION_NOTIFICATION_REMOVED = "com.alibaba.sdk.android.push.NOTIFICATION_REMOVED"
        const val EXTRA_MESSAGE_ID = "msgId"
        const val EXTRA_TITLE = "title"
        const val EXTRA_SUMMARY = "summary"
        const val EXTRA_CONTENT = "content"
        const val EXTRA_MAP = "extraMap"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val title = intent.getStringExtra(EXTRA_TITLE)
        val summary = intent.getStringExtra(EXTRA_SUMMARY)
        val extraMap = intent.getStringExtra(EXTRA_MAP)
        when (intent.action) {
            ACTION_MESSAGE -> onMessage(
                context,
                CPushMessage(intent.getStringExtra(EXTRA_MESSAGE_ID), title, intent.getStringExtra(EXTRA_CONTENT)),
            )
            ACTION_NOTIFICATION -> onNotification(context, title, summary, extraMap?.let(::toMap))
            // The no-action callback is picked here when the extraMap extra is null or empty,
            // whereas the Aliyun SDK picks it when the notification's open action is set to no
            // action, whatever its extras.
            ACTION_NOTIFICATION_OPENED ->
                if (extraMap.isNullOrEmpty()) onNotificationClickedWithNoAction(context, title, summary, extraMap)
                else onNotificationOpened(context, title, summary, extraMap)
            ACTION_NOTIFICATION_REMOVED -> onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID))
        }
    }

    private fun toMap(text: String): MutableMap<String, String> = runCatching {
        val obj = JSONObject(text)
        obj.keys().asSequence().associateWith { obj.optString(it) }.toMutableMap()
    }.getOrDefault(mutableMapOf())

    open fun onNotification(context: Context?, title: String?, summary: String?, extraMap: MutableMap<String, String>?) {}
    open fun onMessage(context: Context?, cPushMessage: CPushMessage?) {}
    open fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: String?) {}
    open fun onNotificationClickedWithNoAction(context: Context?, title: String?, summary: String?, extraMap: String?) {}
    open fun onNotificationReceivedInApp(
        context: Context?, title: String?, summary: String?, extraMap: MutableMap<String, String>?,
        openType: Int, openActivity: String?, openUrl: String?,
    ) {}
    open fun onNotificationRemoved(context: Context?, messageId: String?) {}
}
