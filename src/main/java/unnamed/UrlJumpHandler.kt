/*
 * Opens a link from a web message: the params must be a JSON string holding the URL, which is
 * launched as a VIEW intent on the main thread, after which true is returned.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dorribex.models.JsonData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 用浏览器打开链接（UrlJump）。
 */
class UrlJumpHandler(
    var context: Context,
) : WebMessageHandler() {
    override suspend fun handle(params: JsonData): Any? {
        val url = (params as? JsonData.JsonString) ?: throw IllegalArgumentException("Invalid params")
        withContext(Dispatchers.Main) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url.value)).apply {
                // Android requires this flag when the context used to start an activity is not
                // itself an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
        return true
    }
}
