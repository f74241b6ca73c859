/*
 * Keeps the pending file callback, the full-screen view and that view's callback as shared state
 * on DorribexWebviewController, for the picker result and exitFullScreenIfNeeded to use later.
 */
package com.dorribex.core.webview

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout

/**
 * File choosing through the picker launcher MainActivity registers, and full-screen video in the
 * activity's decor view (left again through exitFullScreenIfNeeded).
 */
class DorribexWebChromeClient : WebChromeClient() {
    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams,
    ): Boolean {
        // Returning false when no launcher is registered leaves the chooser to the WebView's
        // default handling.
        val launcher = DorribexWebviewController.filePickerLauncher ?: return false
        // A chooser still open is answered with nothing before the new one takes its place.
        DorribexWebviewController.filePathCallback?.onReceiveValue(null)
        // Kept so the picker's result handler can deliver the chosen Uris, or null, to the page.
        DorribexWebviewController.filePathCallback = filePathCallback
        // createIntent builds the picker intent from the page's input element, including its
        // accept types.
        launcher.launch(fileChooserParams.createIntent())
        return true
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // Without an Activity there is no decor view to host the video, so the request is declined
        // at once through onCustomViewHidden.
        val activity = DorribexWebviewController.webView?.context as? Activity ?: return callback.onCustomViewHidden()
        // Runs first, in case an earlier full-screen view is still shown.
        DorribexWebviewController.exitFullScreenIfNeeded()
        (activity.window.decorView as FrameLayout).addView(
            view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
        )
        DorribexWebviewController.customView = view
        DorribexWebviewController.customViewCallback = callback
        // INVISIBLE rather than GONE, so the WebView keeps its layout under the video.
        DorribexWebviewController.webView?.visibility = View.INVISIBLE
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onHideCustomView() {
        DorribexWebviewController.exitFullScreenIfNeeded()
    }
}
