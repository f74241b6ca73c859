/*
 * Plain enumeration of four icon style options, with no serialization annotations.
 */
package com.dorribex.models

enum class IconStyle {
    NONE,
    LINK,
    EMOJI,
    FONT_AWESOME
}
