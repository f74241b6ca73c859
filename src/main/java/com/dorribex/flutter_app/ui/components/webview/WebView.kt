/*
 * Wraps an Android WebView for Compose and keeps it in step with a WebViewState. AndroidView
 * creates the view once and stores it in state.webView. From then on, one effect runs the
 * navigator's events and another loads each new content value. The clients set here write loading
 * progress, URL, title and back availability into the state and navigator.
 */
package com.dorribex.flutter_app.ui.components.webview

import android.graphics.Bitmap
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import unnamed.LoadingState
import unnamed.WebContent
import unnamed.WebViewNavigator
import unnamed.WebViewState
import unnamed.rememberWebViewNavigator

/** An Android WebView that shows [state]'s content and reports its loading back into [state]. */
@Composable
fun WebView(
    state: WebViewState,
    modifier: Modifier = Modifier,
    navigator: WebViewNavigator = rememberWebViewNavigator(),
    onCreated: (android.webkit.WebView) -> Unit = {},
    onDispose: (android.webkit.WebView) -> Unit = {},
) {
    // While state.webView is still null, neither effect starts. They start once the factory has
    // stored the view and this code runs again.
    state.webView?.let { webView ->
        LaunchedEffect(webView, navigator) { navigator.handleNavigationEvents(webView) }
        // snapshotFlow emits the current content at once and then on each change, so assigning
        // state.content loads it. Because the effect is keyed on webView and state, it restarts if
        // either is replaced.
        LaunchedEffect(webView, state) {
            snapshotFlow { state.content }.collect { content ->
                when (content) {
                    is WebContent.Url -> webView.loadUrl(content.url, content.additionalHttpHeaders)
                    is WebContent.Data -> webView.loadDataWithBaseURL(
                        content.baseUrl, content.data, content.mimeType, content.encoding, content.historyUrl,
                    )
                    is WebContent.Post -> webView.postUrl(content.url, content.postData)
                    // NavigatorOnly loads nothing, leaving the view to the navigator.
                    WebContent.NavigatorOnly -> Unit
                }
            }
        }
    }
    // onRelease hands the view to onDispose when AndroidView lets go of it.
    AndroidView(
        factory = { context ->
            android.webkit.WebView(context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // onCreated runs before the clients are assigned, so any client it sets is
                // replaced by the two below.
                onCreated(this)
                webViewClient = object : WebViewClient() {
                    override fun onPageStarted(view: android.webkit.WebView, url: String?, favicon: Bitmap?) {
                        // Each page start resets progress to 0 and records the URL.
                        state.loadingState = LoadingState.Loading(0f)
                        state.lastLoadedUrl = url
                    }

                    override fun onPageFinished(view: android.webkit.WebView, url: String?) {
                        state.loadingState = LoadingState.Finished
                        // canGoBack is refreshed only when a page finishes.
                        navigator.canGoBack = view.canGoBack()
                    }
                }
                webChromeClient = object : WebChromeClient() {
                    override fun onReceivedTitle(view: android.webkit.WebView, title: String?) {
                        state.pageTitle = title
                    }

                    override fun onProgressChanged(view: android.webkit.WebView, newProgress: Int) {
                        // WebView reports 0–100, which is scaled to 0–1, so 45 becomes 0.45.
                        // Reports after Finished are ignored, so a late one can't bring the bar
                        // back.
                        if (state.loadingState !is LoadingState.Finished) state.loadingState = LoadingState.Loading(newProgress / 100f)
                    }
                }
            }.also { state.webView = it }
        },
        modifier = modifier,
        onRelease = onDispose,
    )
}
