package com.dorribex.flutter_app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorribex.flutter_app.ui.screens.WebPreviewScreen

class WebPreviewDestination(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Navigation has already percent-decoded the url argument that the route carries encoded,
        // so it is the page's URL as sent; a missing argument yields an empty string.
        val url = backStackEntry.arguments?.getString("url") ?: ""
        WebPreviewScreen(navController = navController, url = url)
    }
}
