/*
 * A FrameLayout holding a single white TextView, pinned top-center, whose text the caller replaces
 * for each image shown.
 */
package com.dorribex.core.webview.handlers

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/** The overlay of the image preview: the page indicator ("2 / 5") of the image shown. */
class ImageOperateView(context: Context) : FrameLayout(context) {
    private val pagingView = TextView(context).apply {
        setTextColor(Color.WHITE)
        textSize = 16f
        // Converts 48dp to pixels with the screen density, so at density 3 the top padding is
        // 144px.
        setPadding(0, (48 * resources.displayMetrics.density).toInt(), 0, 0)
    }

    init {
        addView(pagingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
    }

    fun updatePagingContent(imageUrl: String, pageText: String) {
        pagingView.text = pageText
    }
}
