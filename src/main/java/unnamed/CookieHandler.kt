/*
 * Handles a web message carrying a token string. On the main dispatcher it stores the token in the
 * view model, flushes cookies, publishes it as "SetAppCookies" and binds the push account.
 */
package unnamed

import android.webkit.CookieManager
import com.dorribex.flutter_app.ui.viewmodels.AppViewModel
import com.dorribex.models.JsonData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class CookieHandler(var appViewModel: AppViewModel) : WebMessageHandler() {
    override suspend fun handle(params: JsonData): Any? {
        // Any payload other than a JSON string throws IllegalArgumentException before any state
        // changes.
        val message = params as? JsonData.JsonString ?: throw IllegalArgumentException("Invalid params")
        withContext(Dispatchers.Main) {
            val token = message.value
            Timber.i("Set AppCookie")
            appViewModel.setToken(token)
            CookieManager.getInstance().flush()
            eventBus.publish("SetAppCookies", mapOf("value" to token))
            appViewModel.bindCloudPushAccount()
        }
        return true
    }
}
