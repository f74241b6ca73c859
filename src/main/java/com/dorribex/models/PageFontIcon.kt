package com.dorribex.models

/** A Font Awesome page icon, by its name (the last entry of a page's icon list). */
data class PageFontIcon(val name: String)
