/*
 * A FrameLayout that takes over a WebView from its previous parent and fills itself with it;
 * detach lets the WebView move on.
 */
package com.dorribex.core.webview

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

class WebViewHost(
    context: Context,
) : FrameLayout(context) {
    fun attach(webView: WebView) {
        (webView.parent as? ViewGroup)?.removeView(webView)
        addView(
            webView,
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
        )
    }

    fun detach(webView: WebView) {
        removeView(webView)
    }
}
