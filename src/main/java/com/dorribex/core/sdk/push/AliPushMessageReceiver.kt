package com.dorribex.core.sdk.push

import android.content.Context
import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.dorribex.core.eventbus.EventBus
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Alibaba push callbacks. Only opened notifications and pass-through messages reach the EventBus;
 * the other callbacks deliberately do nothing.
 */
class AliPushMessageReceiver : MessageReceiver(), KoinComponent {
    private val eventBus: EventBus by inject()
    override fun onNotification(
        context: Context?,
        title: String?,
        summary: String?,
        extraMap: MutableMap<String, String>?
    ) {
        Timber.d("receive Message $summary")
    }

    override fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: String?) {
        Timber.d("receive Message: title: $title summary: $summary")
        // Publish the event on the IO dispatcher
        kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            // Extract jumpUrl from extraMap JSON if possible
            val jumpUrl = try {
                // A null or malformed extraMap throws here, leaving jumpUrl null. A valid object
                // without the key gives an empty string instead.
                val obj = org.json.JSONObject(extraMap)
                obj.optString("jumpUrl")
            } catch (e: Exception) {
                null
            }

            val msg = mapOf(
                "title" to title,
                "summary" to summary,
                "jumpUrl" to jumpUrl
            )
            // Listeners get all three keys, and any of the values may be null. The bus keeps the
            // message for MainActivity when the push started the app and it subscribes later.
            eventBus.publish("push_opened", msg, cache = true)
        }
    }

    override fun onNotificationClickedWithNoAction(
        context: Context?,
        title: String?,
        summary: String?,
        extraMap: String?
    ) {
    }

    override fun onNotificationReceivedInApp(
        context: Context?,
        title: String?,
        summary: String?,
        extraMap: MutableMap<String, String>?,
        openType: Int,
        openActivity: String?,
        openUrl: String?
    ) {
    }

    override fun onNotificationRemoved(context: Context?, messageId: String?) {
    }

    override fun onMessage(
        context: Context?,
        cPushMessage: CPushMessage?
    ) {
        Timber.d(
            "receive Message: title:" + cPushMessage?.title + ", content:" + cPushMessage?.content +
                    ", messageId:" + cPushMessage?.messageId + ", traceInfo:" + cPushMessage?.traceInfo
        )
        
        // Notify clients via EventBus that a push message has been received so they can sync;
        // the publish runs in a coroutine on IO
        cPushMessage?.content?.let { body ->
            kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) {
                // A message with null content publishes nothing. A failed publish is caught and
                // logged so it does not escape the GlobalScope coroutine.
                try {
                    val msg = mapOf("body" to body)
                    eventBus.publish("message.sync", msg)
                } catch (e: Exception) {
                    Timber.e("Failed to publish MESSAGE_SYNC: ${e.message}", e)
                }
            }
        }
    }

}
