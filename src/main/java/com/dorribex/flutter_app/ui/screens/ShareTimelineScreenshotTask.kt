/*
 * Makes a long screenshot of a WebView and posts it to the timeline through WxSdkManager. It
 * follows the same capture, save and report flow as the plain share task, with a toast on each
 * failure.
 */
package com.dorribex.flutter_app.ui.screens

import android.content.Context
import android.net.Uri
import android.webkit.WebView
import com.dorribex.core.sdk.WxSdkManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.ToastUtils

internal class ShareTimelineScreenshotTask(
    private val context: Context,
    private val webView: WebView,
    private val scope: CoroutineScope,
    private val screenshotUri: (Uri?) -> Unit,
) {
    fun run() {
        ToastUtils.showToast(context, "正在生成长截图...")
        webView.captureWebViewLongScreenshot { bitmap ->
            if (bitmap != null) {
                scope.launch {
                    try {
                        val uri = saveScreenshot(context, bitmap)
                        screenshotUri(uri)
                        // The bitmap itself is sent, not the saved Uri, but the file is still
                        // saved and its Uri reported first.
                        WxSdkManager.shareImageToTimeline(bitmap)
                    } catch (e: Exception) {
                        ToastUtils.showToast(context, "分享失败: ${e.message}")
                    }
                }
            } else {
                ToastUtils.showToast(context, "截图生成失败")
            }
        }
    }
}
