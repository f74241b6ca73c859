/*
 * Opens the photo result screen for a captured image. The "uri" navigation argument is parsed into
 * a Uri, and an AIResultViewModel built from the shared AppViewModel is resolved. Both are handed
 * to TakePhotoResultScreen along with the navigation controller.
 */
package com.dorribex.flutter_app.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorribex.flutter_app.ui.screens.quickadd.TakePhotoResultScreen
import com.dorribex.flutter_app.ui.screens.quickadd.viewmodel.AIResultViewModel
import com.dorribex.flutter_app.ui.viewmodels.AppViewModel

import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/** 拍照结果 Route */
class TakePhotoRoute(
    private val appViewModel: AppViewModel,
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val photoUriString = backStackEntry.arguments?.getString("uri")
        // If the argument is missing, an empty string is parsed, so the screen gets an empty Uri
        // instead of null.
        val photoUri = Uri.parse(photoUriString ?: "")
        // Unlike the voice result route, only appViewModel is supplied as a parameter here.
        val aiViewModel: AIResultViewModel = koinViewModel {
            parametersOf(appViewModel)
        }
        TakePhotoResultScreen(
            navController = navController,
            imageUri = photoUri,
            model = aiViewModel,
        )
    }
}
