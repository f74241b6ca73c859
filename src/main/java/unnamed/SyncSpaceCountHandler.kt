package unnamed

import android.content.Context
import com.dorribex.core.sdk.push.AliPushManager
import com.dorribex.models.JsonData
import com.dorribex.models.asInt

/**
 * The page reports the unread notice count (a number, or {count}): it becomes the app badge and
 * is published as SetUnReadMessageCount.
 */
class SyncSpaceCountHandler(var context: Context) : WebMessageHandler() {
    override suspend fun handle(params: JsonData): Any {
        val count = params.asInt() ?: (params as? JsonData.JsonMap)?.value?.get("count").asInt()
            ?: throw IllegalArgumentException("Invalid params")
        AliPushManager.syncBadgeNum(context, count)
        eventBus.publish("SetUnReadMessageCount", mapOf("unreadCount" to count))
        return true
    }
}
