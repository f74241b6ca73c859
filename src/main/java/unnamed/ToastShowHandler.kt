package unnamed

import android.content.Context
import android.widget.Toast
import com.dorribex.models.JsonData
import com.dorribex.models.asInt
import com.dorribex.models.asString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Shows a toast: the params are the message, or {message, duration} with duration in seconds. */
class ToastShowHandler(var context: Context) : WebMessageHandler() {
    override suspend fun handle(params: JsonData): Any {
        val map = (params as? JsonData.JsonMap)?.value
        val message = map?.get("message").asString() ?: params.asString()
            ?: throw IllegalArgumentException("Invalid params")
        val duration = if ((map?.get("duration").asInt() ?: 0) > 2) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        withContext(Dispatchers.Main) {
            ToastUtils.showToast(context, message, duration)
        }
        return true
    }
}
