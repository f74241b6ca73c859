/*
 * Web message handler that ignores its parameters and always returns true.
 */
package unnamed

import com.dorribex.models.JsonData

class DefaultWebHandler : WebMessageHandler() {
    override suspend fun handle(params: JsonData): Any? {
        return true
    }
}
