/*
 * Opens the URL string from a web message with an ACTION_VIEW intent on the main thread, so the
 * system picks the app that handles it, then returns true.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dorribex.models.JsonData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class JumpApplicationHandler (
    @SuppressLint("StaticFieldLeak")
    var context: Context
): WebMessageHandler() {
    override suspend fun handle(params: JsonData): Any {
        // Any params other than a JSON string throw.
        val urlString = (params as? JsonData.JsonString)?.value ?: throw IllegalArgumentException("Invalid params")

        withContext(Dispatchers.Main) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
            // Starting an activity from a non-Activity context needs this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        return true
    }
}
