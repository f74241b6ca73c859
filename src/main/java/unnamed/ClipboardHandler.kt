/*
 * Copies text sent as a web message to the Android clipboard as plain text, switching to the main
 * thread for the clipboard service, then replies true.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.dorribex.models.JsonData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ClipboardHandler(var context: Context) : WebMessageHandler() {
    override suspend fun handle(params: JsonData): Any {
        // Only a bare JSON string is accepted; any other params shape throws instead of copying.
        val text = params as? JsonData.JsonString ?: throw IllegalArgumentException("Invalid params")
        withContext(Dispatchers.Main) {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("text", text.value)
            clipboard.setPrimaryClip(clip)
        }
        return true
    }
}
