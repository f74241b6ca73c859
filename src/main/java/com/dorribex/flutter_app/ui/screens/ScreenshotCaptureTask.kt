package com.dorribex.flutter_app.ui.screens

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import android.webkit.WebView
import kotlin.jvm.internal.Ref

/**
 * Captures one viewport-sized section per run and reposts itself until yOffset reaches height. The
 * Ref fields carry progress between runs.
 */
internal class ScreenshotCaptureTask(
    private val captureCount: Ref.IntRef,
    private val yOffset: Ref.IntRef,
    private val height: Ref.IntRef,
    private val webView: WebView,
    private val originalScrollY: Int,
    private val callback: (Bitmap?) -> Unit,
    private val fullBitmap: Bitmap,
    private val displayHeight: Int,
    private val canvas: Canvas,
    private val estimatedSections: Int,
    private val scrollIncrement: Int,
    private val width: Ref.IntRef,
) : Runnable {

    override fun run() {
        Log.d(
            "DorribexScreenshot",
            "Capturing section ${captureCount.element} - yOffset: ${yOffset.element} of ${height.element} (${(yOffset.element.toFloat() / height.element * 100).toInt()}%)",
        )
        // At the end of the page, the original scroll position is restored before the stitched
        // bitmap is handed over.
        if (yOffset.element >= height.element) {
            webView.scrollTo(0, originalScrollY)
            Log.d("DorribexScreenshot", "Capture complete - total sections: ${captureCount.element}")
            callback(fullBitmap)
            return
        }

        webView.scrollTo(0, yOffset.element)
        Log.d("DorribexScreenshot", "Scrolled to: ${yOffset.element}")

        val webViewRef = webView
        val displayHeightRef = displayHeight
        val heightRef = height
        val yOffsetRef = yOffset
        val canvasRef = canvas
        val captureCountRef = captureCount
        val estimatedSectionsRef = estimatedSections
        val scrollIncrementRef = scrollIncrement
        val widthRef = width
        val originalScrollYRef = originalScrollY
        val originalCallbackRef = callback

        // Capture waits 500 ms after each scroll so the WebView can redraw at the new offset.
        webViewRef.postDelayed({
            try {
                webViewRef.isDrawingCacheEnabled = true
                webViewRef.buildDrawingCache()

                // The last slice is clamped to what remains. For example, height 2500, yOffset
                // 2000 and displayHeight 800 give 500.
                val currentSliceHeight = displayHeightRef.coerceAtMost(heightRef.element - yOffsetRef.element)
                Log.d(
                    "DorribexScreenshot",
                    "Current slice height: $currentSliceHeight, remaining height: ${heightRef.element - yOffsetRef.element}",
                )
                // Without a drawing cache, the view is drawn directly into a fresh bitmap
                val viewBitmap = webViewRef.drawingCache?.let { Bitmap.createBitmap(it) } ?: run {
                    val bitmap = Bitmap.createBitmap(widthRef.element, currentSliceHeight, Bitmap.Config.ARGB_8888)
                    webViewRef.draw(android.graphics.Canvas(bitmap))
                    bitmap
                }

                // Each section is drawn where the WebView really scrolled to within fullBitmap: near
                // the end of the page it stops short of the requested yOffset.
                canvasRef.drawBitmap(viewBitmap, 0f, webViewRef.scrollY.toFloat(), null)

                webViewRef.destroyDrawingCache()
                webViewRef.isDrawingCacheEnabled = false

                captureCountRef.element++
                Log.d("DorribexScreenshot", "Captured section ${captureCountRef.element} of $estimatedSectionsRef")

                yOffsetRef.element += scrollIncrementRef
                Log.d("DorribexScreenshot", "Moving to next section - new yOffset: ${yOffsetRef.element}")

                // An overshoot is clamped to height, so the next run finishes. For example, 2400 +
                // 800 = 3200 becomes 2500.
                if (yOffsetRef.element > heightRef.element && yOffsetRef.element - scrollIncrementRef < heightRef.element) {
                    Log.d("DorribexScreenshot", "Adjusting final yOffset from ${yOffsetRef.element} to ${heightRef.element}")
                    yOffsetRef.element = heightRef.element
                }

                webViewRef.post(this@ScreenshotCaptureTask)
            } catch (e: Exception) {
                Log.e("DorribexScreenshot", "Error capturing screenshot: ${e.message}")
                e.printStackTrace()
                // Any error stops the loop: the scroll is restored and the callback gets null.
                webViewRef.scrollTo(0, originalScrollYRef)
                originalCallbackRef(null)
            }
        }, 500)
    }
}

/** The capture loop with its progress starting from the given plain values. */
internal fun CaptureTask(
    captureCount: Int,
    yOffset: Int,
    height: Int,
    webView: WebView,
    originalScrollY: Int,
    callback: (Bitmap?) -> Unit,
    fullBitmap: Bitmap,
    displayHeight: Int,
    canvas: Canvas,
    estimatedSections: Int,
    scrollIncrement: Int,
    width: Int,
): Runnable {
    fun ref(value: Int) = Ref.IntRef().apply { element = value }
    return ScreenshotCaptureTask(
        ref(captureCount), ref(yOffset), ref(height), webView, originalScrollY, callback, fullBitmap,
        displayHeight, canvas, estimatedSections, scrollIncrement, ref(width),
    )
}
