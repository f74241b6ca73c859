/*
 * Answers a before-open-page web message by hiding the bottom navigation and returning true.
 */
package unnamed

import com.dorribex.flutter_app.ui.viewmodels.AppViewModel
import com.dorribex.models.JsonData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BeforeOpenPageHandler(
    var appViewModel: AppViewModel): WebMessageHandler() {

    override suspend fun handle(params: JsonData): Any {
        // The view-model update runs on the main dispatcher.
        withContext(Dispatchers.Main) {
            appViewModel.setBottomNavVisible(false);
        }

        return true;
    }
}
