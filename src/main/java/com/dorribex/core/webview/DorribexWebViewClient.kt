package com.dorribex.core.webview

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.CompletableDeferred

/**
 * Tracks each page load in DorribexWebviewController.currentLoadDeferred and, when a page has
 * finished, injects the safe-area variables and the window.JSAPI bridge script into it.
 */
class DorribexWebViewClient : WebViewClient() {
    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        DorribexWebviewController.currentLoadDeferred.set(CompletableDeferred())
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        DorribexWebviewController.injectWebViewScript(view)
        DorribexWebviewController.currentLoadDeferred.get()?.complete(Unit)
    }
}
