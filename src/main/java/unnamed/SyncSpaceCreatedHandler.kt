package unnamed

import com.dorribex.models.JsonData
import com.dorribex.models.asMap

/** A space was created in the page: its data is published on sync/workspace/create. */
class SyncSpaceCreatedHandler : WebMessageHandler() {
    override suspend fun handle(params: JsonData): Any {
        val space = params.asMap() ?: throw IllegalArgumentException("Invalid params")
        eventBus.publish("sync/workspace/create", space)
        return true
    }
}
