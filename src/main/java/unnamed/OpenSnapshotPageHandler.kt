/*
 * Stores the message's params as HTML in ScreenshotDataHolder, then navigates to the screenshot
 * route, both on the main thread.
 */
package unnamed

import com.dorribex.flutter_app.ui.viewmodels.ScreenshotDataHolder
import com.dorribex.models.JsonData
import com.dorribex.models.asString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OpenSnapshotPageHandler : WebMessageHandler() {
    override suspend fun handle(params: JsonData): Any? {
        // When asString returns null, empty HTML is stored and no error is raised.
        val htmlContent = params.asString() ?: ""

        withContext(Dispatchers.Main) {
            ScreenshotDataHolder.setHtmlContent(htmlContent)
            navigator.navigateTo("screenshot")
        }
        return true
    }
}
