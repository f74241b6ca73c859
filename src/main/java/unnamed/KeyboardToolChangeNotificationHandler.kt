/*
 * Decodes the JSON string parameter of a web message into a KeyboardTool and passes it to the app
 * view model on the main thread.
 */
package unnamed

import com.dorribex.flutter_app.ui.viewmodels.AppViewModel
import com.dorribex.models.JsonData
import com.dorribex.utils.getJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString

class KeyboardToolChangeNotificationHandler(var appViewModel: AppViewModel) : WebMessageHandler() {
    override suspend fun handle(params: JsonData): Any {
        if (params !is JsonData.JsonString) {
            // Only a non-string parameter throws; decoding or handling errors are caught below and
            // just printed, and true is returned either way.
            throw IllegalArgumentException("Invalid params")
        }

        try {
            val keyboardTool = getJson().decodeFromString<KeyboardTool>(params.value)

            // Suspends until the view model has handled the change on the main dispatcher.
            withContext(Dispatchers.Main) {
                appViewModel.handleKeyboardToolChange(keyboardTool)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }
}
