/*
 * Handles a web message by showing the bottom navigation bar; the view model update runs on the
 * main dispatcher, and the call then returns true whatever params hold.
 */
package unnamed

import com.dorribex.flutter_app.ui.viewmodels.AppViewModel
import com.dorribex.models.JsonData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShowAppNavigationBarHandler(var appViewModel: AppViewModel) : WebMessageHandler() {
    override suspend fun handle(params: JsonData): Any {
        withContext(Dispatchers.Main) {
            appViewModel.setBottomNavVisible(true)
        }
        return true
    }
}
