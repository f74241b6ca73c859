/*
 * Composition local for the AppViewModel. Reading it without a provider throws an
 * IllegalStateException.
 */
package com.dorribex.flutter_app.ui.viewmodels

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

val LocalAppViewModel: ProvidableCompositionLocal<AppViewModel> =
    compositionLocalOf { error("AppViewModel not provided") }
