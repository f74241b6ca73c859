/*
 * Builds the voice result screen from the recording state. It takes the RecordingViewModel from
 * the hosting activity, so it sees the same instance that other activity-scoped users get. It then
 * passes that ViewModel, together with the app-wide AppViewModel, into a newly resolved
 * AIResultViewModel that drives RecordingResultScreen.
 */
package com.dorribex.flutter_app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorribex.extensions.findActivity
import com.dorribex.flutter_app.MainActivity
import com.dorribex.flutter_app.ui.screens.quickadd.RecordingResultScreen
import com.dorribex.flutter_app.ui.screens.quickadd.viewmodel.AIResultViewModel
import com.dorribex.flutter_app.ui.viewmodels.AppViewModel
import com.dorribex.flutter_app.ui.viewmodels.RecordingViewModel

import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/** 语音结果 Route */
class RecordingRoute(
    private val appViewModel: AppViewModel,
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The cast throws unless the context's activity is a MainActivity.
        val activity = LocalContext.current.findActivity() as MainActivity
        // Activity-scoped so the recording state is shared with the recording screen
        val recordingViewModel = koinViewModel<RecordingViewModel>(viewModelStoreOwner = activity)
        // No store owner is given here, so this ViewModel comes from the default
        // LocalViewModelStoreOwner. The parameters are passed in order: appViewModel first, then
        // recordingViewModel.
        val aiViewModel: AIResultViewModel = koinViewModel {
            parametersOf(appViewModel, recordingViewModel)
        }
        // The screen gets only the navigation controller and the AI ViewModel; the recording state
        // reaches it through that ViewModel.
        RecordingResultScreen(
            navController = navController,
            aiResultViewModel = aiViewModel,
        )
    }
}
