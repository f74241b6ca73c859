/*
 * Hands the picture selector's outcome to the pending WebView file-chooser callback held in
 * DorribexWebviewController, then clears that callback. A result delivers file Uris, and a cancel
 * delivers null.
 */
package com.dorribex.core.webview

import android.net.Uri

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.dorribex.utils.FileProviderUtils

import java.io.File
import java.util.stream.Collectors

class PictureResultCallback : OnResultCallbackListener<LocalMedia> {
    override fun onResult(result: ArrayList<LocalMedia>) {
        val webView = DorribexWebviewController.webView
        // webView and filePathCallback must already be set when a result arrives, or the !!
        // throws.
        val context = webView!!.context
        // Each media path is parsed as a Uri, resolved to a real file path through
        // FileProviderUtils, and rewrapped as a file Uri, keeping the selection order.
        val selectedMedia = result.stream()
            .map { localMedia: LocalMedia ->
                Uri.fromFile(
                    File(
                        FileProviderUtils.getRealFilePath(
                            context,
                            Uri.parse(localMedia.path)
                        )
                    )
                )
            }
            .collect(Collectors.toList())
        DorribexWebviewController.filePathCallback!!.onReceiveValue(
            selectedMedia.toTypedArray()
        )
        DorribexWebviewController.filePathCallback = null
    }

    override fun onCancel() {
        DorribexWebviewController.filePathCallback!!.onReceiveValue(null)
        DorribexWebviewController.filePathCallback = null
    }
}
