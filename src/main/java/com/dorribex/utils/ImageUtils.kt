package com.dorribex.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.URL

object ImageUtils {
    private const val THUMB_SIZE = 120

    /** Downloads the image at [url] and scales it to a share thumbnail; null on failure. Blocking. */
    fun urlToThumbBitmap(url: String): Bitmap? = runCatching {
        val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) } ?: return null
        Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true)
    }.getOrNull()
}
