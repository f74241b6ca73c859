/*
 * Makes the dialog window hosting the view edge-to-edge, with a transparent navigation bar and a
 * light dim; a view whose parent is not a DialogWindowProvider is left unchanged.
 */
package com.dorribex.flutter_app.navigation

import android.view.View

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat

/**
 * Applying styles to the dialog window
 */
fun applyDialogWindowStyle(view: View) {
    (view.parent as? DialogWindowProvider)?.window?.let { window ->
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.navigationBarColor = Color.Transparent.toArgb()
        window.setDimAmount(0.1f)
    }
}
