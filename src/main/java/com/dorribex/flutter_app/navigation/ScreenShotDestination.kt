/*
 * Navigation destination whose composable invoke draws DorribexViewScreenShot, handing it the
 * NavHostController supplied at construction so that the screen and the surrounding graph share
 * one controller.
 */
package com.dorribex.flutter_app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorribex.flutter_app.ui.screens.DorribexViewScreenShot

/**
 * 截图页目标
 */
class ScreenShotDestination(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        DorribexViewScreenShot(navController = navController)
    }
}
