package unnamed

import com.dorribex.flutter_app.ui.viewmodels.AppViewModel
import com.dorribex.models.JsonData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The page closed what BeforeOpenPage opened: the bottom bar comes back. */
class AfterClosePageHandler(var appViewModel: AppViewModel) : WebMessageHandler() {
    override suspend fun handle(params: JsonData): Any {
        withContext(Dispatchers.Main) {
            appViewModel.setBottomNavVisible(true)
        }
        return true
    }
}
