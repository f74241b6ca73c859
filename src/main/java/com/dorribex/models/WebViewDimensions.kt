/*
 * Plain value holder for web view size, viewport size and pixel ratio.
 */
package com.dorribex.models

data class WebViewDimensions(
    val width: Int,
    val height: Int,
    val devicePixelRatio: Float,
    val viewportWidth: Int,
    val viewportHeight: Int
)
