/*
 * Handles logout by popping one navigator entry when it can go back, then calling the view model's
 * logout, both on the main thread; params are ignored.
 */
package unnamed

import com.dorribex.flutter_app.ui.viewmodels.AppViewModel
import com.dorribex.models.JsonData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LogoutHandler(
    var appViewModel: AppViewModel
) : WebMessageHandler() {
    override suspend fun handle(params: JsonData): Any? {
        withContext(Dispatchers.Main) {

            if (navigator.canGoBack()) {
                navigator.navigateBack()
            }
            appViewModel.handleLogout()
        }
        return true
    }
}
