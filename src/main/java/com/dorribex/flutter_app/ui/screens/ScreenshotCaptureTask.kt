/*
 * Builds one tall image of a WebView's whole page by scrolling through it and copying each visible
 * section into a shared bitmap. Each call to run() either finishes or schedules one capture. When
 * finishing, it restores the original scroll and passes fullBitmap to callback. Otherwise it
 * scrolls, waits 500 ms, draws the view into canvas, advances yOffset by scrollIncrement and posts
 * itself again. Only canvas is drawn on, yet fullBitmap is what gets delivered, so canvas is
 * expected to be backed by fullBitmap. Any exception restores the scroll and reports null.
 */
package com.dorribex.flutter_app.ui.screens

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import android.webkit.WebView

/**
 * Captures one viewport-sized section per run and reposts itself until yOffset reaches height. The
 * task's own fields carry progress between runs.
 */
internal class ScreenshotCaptureTask(
    private var captureCount: Int,
    private var yOffset: Int,
    private val height: Int,
    private val webView: WebView,
    private val originalScrollY: Int,
    private val callback: (Bitmap?) -> Unit,
    private val fullBitmap: Bitmap,
    private val displayHeight: Int,
    private val canvas: Canvas,
    private val estimatedSections: Int,
    private val scrollIncrement: Int,
    private val width: Int,
) : Runnable {

    override fun run() {
        Log.d(
            "DorribexScreenshot",
            "Capturing section $captureCount - yOffset: $yOffset of $height (${(yOffset.toFloat() / height * 100).toInt()}%)",
        )
        // This check runs before any scrolling, so a height of 0, or a starting yOffset already
        // past height, completes at once with an untouched fullBitmap.
        if (yOffset >= height) {
            webView.scrollTo(0, originalScrollY)
            Log.d("DorribexScreenshot", "Capture complete - total sections: $captureCount")
            callback(fullBitmap)
            return
        }

        webView.scrollTo(0, yOffset)
        Log.d("DorribexScreenshot", "Scrolled to: $yOffset")

        // The delay gives the page time to render at its new scroll position, and run() returns
        // right away.
        webView.postDelayed({
            try {
                webView.isDrawingCacheEnabled = true
                webView.buildDrawingCache()

                // The slice height is only used by the fallback bitmap. For example, height 2500,
                // displayHeight 1000 and yOffset 2000 give a slice of 500.
                val currentSliceHeight = displayHeight.coerceAtMost(height - yOffset)
                Log.d(
                    "DorribexScreenshot",
                    "Current slice height: $currentSliceHeight, remaining height: ${height - yOffset}",
                )
                // Without a drawing cache, the view is drawn directly into a fresh bitmap
                val viewBitmap = webView.drawingCache?.let { Bitmap.createBitmap(it) } ?: run {
                    val bitmap = Bitmap.createBitmap(width, currentSliceHeight, Bitmap.Config.ARGB_8888)
                    webView.draw(android.graphics.Canvas(bitmap))
                    bitmap
                }

                // Each section is drawn where the WebView really scrolled to within fullBitmap: near
                // the end of the page it stops short of the requested yOffset.
                canvas.drawBitmap(viewBitmap, 0f, webView.scrollY.toFloat(), null)

                // Releasing the cache after each section makes the next run build a fresh one for
                // the new scroll position.
                webView.destroyDrawingCache()
                webView.isDrawingCacheEnabled = false

                captureCount++
                Log.d("DorribexScreenshot", "Captured section $captureCount of $estimatedSections")

                yOffset += scrollIncrement
                Log.d("DorribexScreenshot", "Moving to next section - new yOffset: $yOffset")

                // For example, height 2500, scrollIncrement 1000 and yOffset 2000 become 3000 and
                // are clamped to 2500. The next run ends either way, and the clamp keeps the
                // logged progress at 100%.
                if (yOffset > height && yOffset - scrollIncrement < height) {
                    Log.d("DorribexScreenshot", "Adjusting final yOffset from $yOffset to $height")
                    yOffset = height
                }

                // Progress lives in this instance's mutable fields, so each section must finish
                // before the same task runs again.
                webView.post(this@ScreenshotCaptureTask)
            } catch (e: Exception) {
                Log.e("DorribexScreenshot", "Error capturing screenshot: ${e.message}")
                e.printStackTrace()
                // No repost happens here, so the capture chain stops after reporting null.
                webView.scrollTo(0, originalScrollY)
                callback(null)
            }
        }, 500)
    }
}

