/*
 * Composable that draws the template drawable as a Material 3 icon.
 */
package com.dorribex.flutter_app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource

@Composable
fun TemplateIcon(color: Color) {
    // The fixed content description serves accessibility, and tint recolors the drawable with the
    // caller's color.
    androidx.compose.material3.Icon(
        painterResource(id = com.dorribex.flutter_app.R.drawable.template),
        contentDescription = "模板中心",
        tint = color
    )
}
