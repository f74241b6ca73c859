/*
 * Navigation destination whose composable invoke draws EnvScreen, handing it the NavHostController
 * supplied at construction rather than one looked up during composition.
 */
package com.dorribex.flutter_app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorribex.flutter_app.ui.screens.EnvScreen

/**
 * 环境页目标
 */
class EnvDestination(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        EnvScreen(controller = navController)
    }
}
