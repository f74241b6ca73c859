/*
 * Looks up the Compose Color for a background style name, with one map for the light theme and one
 * for the dark theme.
 */
package com.dorribex.constants

import androidx.compose.ui.graphics.Color

/**
 * Text background colors keyed by "<name> background", the styles the web editor sends with
 * type "background". Both maps carry the same keys as TextFontColor, each with " background".
 */
object TextBackgroundColor {
    /**
     * Light-theme entries. "Default background" maps to Color.Transparent, so the text shows
     * whatever lies under it.
     */
    val light = mapOf(
        "Default background" to Color.Transparent,
        "Gray background" to Color(0xFFF1F1EF),
        "DarkGray background" to Color(0xFFE3E2E0),
        "Brown background" to Color(0xFFF4EEEE),
        "Orange background" to Color(0xFFFBECDD),
        "Yellow background" to Color(0xFFFBF3DB),
        "Green background" to Color(0xFFEDF3EC),
        "Blue background" to Color(0xFFE7F3F8),
        "Indigo background" to Color(0xFFEBEDFA),
        "Purple background" to Color(0xFFF6F3F9),
        "Pink background" to Color(0xFFFAF1F5),
        "Red background" to Color(0xFFFDEBEC),
    )

    /**
     * Dark-theme entries under the same twelve keys. Map.get returns null for an unknown key, so a
     * caller needs its own fallback.
     */
    val dark = mapOf(
        "Default background" to Color.Transparent,
        "Gray background" to Color(0xFF2F2F2F),
        "DarkGray background" to Color(0xFF3A3A3A),
        "Brown background" to Color(0xFF4A3228),
        "Orange background" to Color(0xFF5C3B23),
        "Yellow background" to Color(0xFF564328),
        "Green background" to Color(0xFF243D30),
        "Blue background" to Color(0xFF143A4E),
        "Indigo background" to Color(0xFF2A2F55),
        "Purple background" to Color(0xFF3C2D49),
        "Pink background" to Color(0xFF4E2C3C),
        "Red background" to Color(0xFF522E2A),
    )
}
