/*
 * Web message handler that does nothing with its parameters and returns true.
 */
package unnamed

import com.dorribex.models.JsonData

class GuideSheetPopHandler : WebMessageHandler() {
    override suspend fun handle(params: JsonData): Any? {
        return true
    }
}
