/*
 * Draws SplashScreen with a callback that opens Home and drops Splash from the back stack, so
 * pressing back on Home does not return to the splash.
 */
package com.dorribex.flutter_app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorribex.flutter_app.ui.screens.SplashScreen
import com.dorribex.flutter_app.ui.viewmodels.AppViewModel

class SplashDestination(
    private val appViewModel: AppViewModel,
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // 跳到首页，并把启动页从返回栈中移除
        val onSplashFinished = remember(navController) {
            {
                navController.navigate(Route.Home.route) {
                    // inclusive = true pops Splash as well as any entries above it, so a stack
                    // holding only Splash ends up holding only Home.
                    popUpTo(Route.Splash.route) { inclusive = true }
                }
            }
        }
        SplashScreen(
            appViewModel = appViewModel,
            onNavigateToRoot = onSplashFinished
        )
    }
}
