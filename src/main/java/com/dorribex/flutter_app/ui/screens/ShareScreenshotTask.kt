/*
 * Makes a long screenshot of a WebView and shares it. run() shows a toast, waits for
 * captureWebViewLongScreenshot to deliver the bitmap, and then, inside scope, saves it, reports
 * the Uri and hands it to shareScreenshot.
 */
package com.dorribex.flutter_app.ui.screens

import android.content.Context
import android.net.Uri
import android.webkit.WebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.ToastUtils

internal class ShareScreenshotTask(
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
                        // The Uri is reported before sharing, so the caller receives it even if
                        // sharing throws.
                        screenshotUri(uri)
                        shareScreenshot(context, uri)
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
