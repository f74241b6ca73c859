/*
 * Answers a drawer-open message on the main thread by popping one navigator step when one exists,
 * always returning true.
 */
package unnamed

import com.dorribex.models.JsonData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DorribexNavDrawerOpenHandler : WebMessageHandler() {
    override suspend fun handle(params: JsonData): Any = withContext(Dispatchers.Main) {
        if (navigator.canGoBack()) {
            navigator.navigateBack()
        }
        true
    }
}
