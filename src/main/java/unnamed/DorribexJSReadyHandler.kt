/*
 * Answers a JS-ready message with true and takes no other action.
 */
package unnamed

import com.dorribex.models.JsonData

class DorribexJSReadyHandler() : WebMessageHandler() {
    override suspend fun handle(params: JsonData): Any {
        return true
    }
}
