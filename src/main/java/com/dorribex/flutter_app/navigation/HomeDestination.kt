/*
 * Navigation destination whose composable invoke draws HomeScreen with the AppViewModel supplied
 * at construction, so the screen works on the same view model instance the caller holds.
 */
package com.dorribex.flutter_app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import com.dorribex.flutter_app.ui.screens.HomeScreen
import com.dorribex.flutter_app.ui.viewmodels.AppViewModel

class HomeDestination(
    private val appViewModel: AppViewModel
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        HomeScreen(appViewModel = appViewModel)
    }
}
