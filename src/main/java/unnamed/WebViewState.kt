package unnamed

import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/** What a compose WebView shows and how far it has loaded it. */
class WebViewState(webContent: WebContent) {
    var content: WebContent by mutableStateOf(webContent)
    var lastLoadedUrl: String? by mutableStateOf(null)
        internal set
    var loadingState: LoadingState by mutableStateOf(LoadingState.Initializing)
        internal set
    var pageTitle: String? by mutableStateOf(null)
        internal set
    var webView: WebView? by mutableStateOf(null)
        internal set
}

@Composable
fun rememberWebViewState(url: String, additionalHttpHeaders: Map<String, String> = emptyMap()): WebViewState =
    remember { WebViewState(WebContent.Url(url, additionalHttpHeaders)) }
        .apply { content = WebContent.Url(url, additionalHttpHeaders) }

@Composable
fun rememberWebViewStateWithHTMLData(
    data: String,
    baseUrl: String? = null,
    encoding: String = "utf-8",
    mimeType: String? = null,
    historyUrl: String? = null,
): WebViewState =
    remember { WebViewState(WebContent.Data(data, baseUrl, encoding, mimeType, historyUrl)) }
        .apply { content = WebContent.Data(data, baseUrl, encoding, mimeType, historyUrl) }

/** Navigation commands for a compose WebView, carried out by the WebView that handles them. */
class WebViewNavigator(private val coroutineScope: CoroutineScope) {
    private val events = MutableSharedFlow<(WebView) -> Unit>(extraBufferCapacity = 8)

    var canGoBack: Boolean by mutableStateOf(false)
        internal set

    suspend fun handleNavigationEvents(webView: WebView): Nothing = events.collect { it(webView) }

    fun navigateBack() {
        coroutineScope.launch { events.emit { it.goBack() } }
    }

    fun reload() {
        coroutineScope.launch { events.emit { it.reload() } }
    }
}
