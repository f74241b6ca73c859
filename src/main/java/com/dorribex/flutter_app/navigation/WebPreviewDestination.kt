package com.dorribex.flutter_app.navigation

import android.net.Uri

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
        val encodedUrl = backStackEntry.arguments?.getString("url")
        // The url argument is percent-decoded, e.g. "a%2Fb" becomes "a/b"; a missing argument
        // yields an empty string.
        val url = encodedUrl?.let { Uri.decode(it) } ?: ""
        WebPreviewScreen(navController = navController, url = url)
    }
}
