/*
 * Takes a login message's JSON string params as the user id and stores it in the app view model on
 * the main thread.
 */
package unnamed

import com.dorribex.flutter_app.ui.viewmodels.AppViewModel
import com.dorribex.models.JsonData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginHandler(
    var appViewModel: AppViewModel
) : WebMessageHandler() {

    override suspend fun handle(params: JsonData): Any? {
        // Non-string params throw before any state changes.
        val userId = params as? JsonData.JsonString
            ?: throw IllegalArgumentException("Invalid params")

        withContext(Dispatchers.Main) {
            appViewModel.setUserId(userId.value)
        }

        return true
    }
}
