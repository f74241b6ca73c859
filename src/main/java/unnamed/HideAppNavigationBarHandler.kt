/*
 * Ignores the message parameters and, on the main dispatcher, tells the view model to hide the
 * bottom navigation, then returns true.
 */
package unnamed

import com.dorribex.flutter_app.ui.viewmodels.AppViewModel
import com.dorribex.models.JsonData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HideAppNavigationBarHandler(var appViewModel: AppViewModel) : WebMessageHandler() {
    override suspend fun handle(params: JsonData): Any? {
        withContext(Dispatchers.Main) {
            appViewModel.setBottomNavVisible(false)
        }
        return true
    }

}
