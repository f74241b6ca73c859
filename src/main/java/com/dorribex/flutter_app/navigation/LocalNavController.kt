/*
 * Lets composables read the NavHostController supplied by an enclosing CompositionLocalProvider
 * instead of receiving it as a parameter.
 */
package com.dorribex.flutter_app.navigation

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.navigation.NavHostController

// 提供 NavHostController 的 CompositionLocal，未提供时抛出异常
val LocalNavController: ProvidableCompositionLocal<NavHostController> = compositionLocalOf<NavHostController> {
    error("No NavController provided")
}
