/*
 * Holds the text colors that can be chosen by name, as two maps with the same twelve keys: one for
 * the light theme and one for the dark theme. The private palette values feed both maps, while
 * each map sets its "Default" entry inline.
 */
package com.dorribex.constants

import androidx.compose.ui.graphics.Color

object TextFontColor {
    /**
     * Each value is a 32-bit ARGB number, where the leading FF means fully opaque.
     */
    private val gray = Color(0xFF8C8C8C)
    private val darkGray = Color(0xFF5C5C5C)
    private val brown = Color(0xFFA3431F)
    private val orange = Color(0xFFF06B05)
    private val yellow = Color(0xFFDFAB01)
    private val green = Color(0xFF038666)
    private val blue = Color(0xFF0575C5)
    private val indigo = Color(0xFF4A52C7)
    private val purple = Color(0xFF8831CC)
    private val pink = Color(0xFFC815B6)
    private val red = Color(0xFFE91E2C)

    private val grayDark = Color(0xFF666666)
    private val darkGrayDark = Color(0xFF8C8C8C)
    private val brownDark = Color(0xFFC76743)
    private val orangeDark = Color(0xFFDB5F00)
    private val yellowDark = Color(0xFFC8942C)
    private val greenDark = Color(0xFF1BA784)
    private val blueDark = Color(0xFF2C86FC)
    private val indigoDark = Color(0xFF806FF1)
    private val purpleDark = Color(0xFFB852EB)
    private val pinkDark = Color(0xFFDA4E8F)
    private val redDark = Color(0xFFE91E2C)

    /**
     * Calling get with a name outside these keys returns null, so callers need their own fallback.
     */
    val light = mapOf(
        "Default" to Color(0xFF212529),
        "Gray" to gray,
        "DarkGray" to darkGray,
        "Brown" to brown,
        "Orange" to orange,
        "Yellow" to yellow,
        "Green" to green,
        "Blue" to blue,
        "Indigo" to indigo,
        "Purple" to purple,
        "Pink" to pink,
        "Red" to red
    )

    /**
     * Dark "Default" is white at 85% alpha rather than a palette entry, and dark "Red" has the
     * same value as light "Red".
     */
    val dark = mapOf(
        "Default" to Color.White.copy(alpha = 0.85f),
        "Gray" to grayDark,
        "DarkGray" to darkGrayDark,
        "Brown" to brownDark,
        "Orange" to orangeDark,
        "Yellow" to yellowDark,
        "Green" to greenDark,
        "Blue" to blueDark,
        "Indigo" to indigoDark,
        "Purple" to purpleDark,
        "Pink" to pinkDark,
        "Red" to redDark
    )

}
