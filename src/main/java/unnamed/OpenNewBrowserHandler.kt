/*
 * Takes a JSON string URL and navigates, on the main thread, to the webPreview route, carrying the
 * URL as a query value.
 */
package unnamed

import android.content.Context
import android.net.Uri
import com.dorribex.models.JsonData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OpenNewBrowserHandler(
    var context: Context
) : WebMessageHandler() {

    override suspend fun handle(params: JsonData): Any? {
        val url = (params as? JsonData.JsonString)?.value ?: throw IllegalArgumentException("Invalid params")
        withContext(Dispatchers.Main) {
            // Encoding keeps characters such as & or ? in the URL inside that value.
            navigator.navigateTo("webPreview?url=${Uri.encode(url)}")
        }
        return true
    }
}
