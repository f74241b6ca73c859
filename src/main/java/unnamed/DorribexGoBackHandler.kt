/*
 * Handles a back request from the web page on the main thread. It steps back in the WebView's own
 * history when there is any. Otherwise it logs the current and previous navigation routes and asks
 * the navigator to go back.
 */
package unnamed

import android.webkit.WebView
import com.dorribex.models.JsonData
import com.dorribex.utils.DeviceTypeHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class DorribexGoBackHandler(var webView: WebView) : WebMessageHandler() {

    override suspend fun handle(params: JsonData): Any = withContext(Dispatchers.Main) {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            // These routes are only logged. If there is no nav controller, both routes log as
            // null.
            val navController = navigator.getNavController()
            val route = navController?.currentBackStackEntry?.destination?.route
            val previousRoute = navController?.previousBackStackEntry?.destination?.route
            Timber.i("device type ${DeviceTypeHolder.cachedDeviceType}")
            Timber.i("Current route: $route, Previous route: $previousRoute")
            navigator.navigateBack()
        }
        true
    }
}
