package unnamed

import com.dorribex.core.webview.WebBridge
import com.dorribex.models.JsonData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The page sets the user agent of the WebView that hosts it. */
class SetUserAgentHandler(var webBridge: WebBridge) : WebMessageHandler() {
    override suspend fun handle(params: JsonData): Any {
        val userAgent = params as? JsonData.JsonString ?: throw IllegalArgumentException("Invalid params")
        withContext(Dispatchers.Main) {
            webBridge.webView.settings.userAgentString = userAgent.value
        }
        return true
    }
}
