/*
 * Declares every route of the app: plain screens, destinations built from the shared AppViewModel,
 * a dialog for voice recording, and routes that read optional query arguments. The same
 * NavHostController goes to ComposeNavController for code outside composition, and to
 * LocalNavController for composables inside the host.
 */
package com.dorribex.flutter_app.navigation

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.navArgument
import com.dorribex.extensions.findActivity
import com.dorribex.flutter_app.MainActivity
import com.dorribex.flutter_app.ui.screens.DorribexDocScreen
import com.dorribex.flutter_app.ui.screens.SelectPageScreen
import com.dorribex.flutter_app.ui.screens.quickadd.NavigableQuickAddSheet
import com.dorribex.flutter_app.ui.screens.quickadd.SimpleAddCustomCommandScreen
import com.dorribex.flutter_app.ui.viewmodels.CustomCommandViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalAppViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import unnamed.NavScreen
import unnamed.ShareScreen

/**
 * Optional arguments are nullable strings, so a route opened without the query part still matches
 * and reads null.
 */
private fun optionalArgument(name: String) = navArgument(name) {
    type = NavType.StringType
    nullable = true
}

/** Every route of the app, starting at the splash screen. */
@Composable
fun NavGraph(navController: NavHostController) {
    // The one AppViewModel from the composition is passed to each destination that needs it, so
    // they all share its state.
    val appViewModel = LocalAppViewModel.current
    val composeNavController: ComposeNavController = koinInject()
    // View models and web handlers navigate through ComposeNavController, so it gets this controller.
    SideEffect { composeNavController.setNavController(navController) }

    // Lets composables inside the host reach the controller without it being passed down.
    CompositionLocalProvider(LocalNavController provides navController) {
        NavHost(navController = navController, startDestination = Route.Splash.route) {
            // SplashDestination(...) returns a lambda, which is called here with the destination's
            // AnimatedContentScope receiver and its back stack entry. The other ...Destination and
            // ...Route calls work the same way.
            composable(Route.Splash.route) { SplashDestination(appViewModel, navController)(this, it) }
            composable(Route.Home.route) { HomeDestination(appViewModel)(this, it) }
            composable(Route.Nav.route) { NavScreen() }
            composable(Route.DorribexDoc.route) { DorribexDocScreen(appViewModel) }
            composable(Route.Env.route) { EnvDestination(navController)(this, it) }
            composable("screenshot") { ScreenShotDestination(navController)(this, it) }
            composable(Route.QuickAdd.route) {
                // The sheet closes by popping itself off the back stack.
                NavigableQuickAddSheet(appViewModel, onDismiss = { navController.popBackStack() })
            }
            // With no url in the query, the destination still opens and reads a null argument.
            composable("${Route.WebPreview.route}?url={url}", listOf(optionalArgument("url"))) {
                WebPreviewDestination(navController)(this, it)
            }
            // A missing "params" argument becomes an empty string. The value is URI-encoded so that
            // characters like "&" or "=" stay inside the one query parameter.
            composable("share?params={params}", listOf(optionalArgument("params"))) { backStackEntry ->
                val params = backStackEntry.arguments?.getString("params") ?: ""
                val encodedParams = Uri.encode(params)
                // For params "a=1&b=2", this gives "/share?params=a%3D1%26b%3D2".
                val screenRoute = "/share?params=$encodedParams"

                ShareScreen(
                    screenRoute
                )
            }
            // Drawn as a dialog over the current screen. usePlatformDefaultWidth = false lets the
            // content choose its own width instead of the platform dialog width.
            dialog(
                "quick-add/voice-record?source={source}",
                listOf(optionalArgument("source")),
                dialogProperties = DialogProperties(usePlatformDefaultWidth = false),
            ) { QuickVoiceRecordRoute(navController)(it) }
            composable("ai/photo-result?uri={uri}", listOf(optionalArgument("uri"))) {
                TakePhotoRoute(appViewModel, navController)(this, it)
            }
            composable("ai/recording-result") { RecordingRoute(appViewModel, navController)(this, it) }
            // A missing id reaches SelectPageScreen as null.
            composable("page/select?id={id}", listOf(optionalArgument("id"))) {
                SelectPageScreen(pageId = it.arguments?.getString("id"), onNavigateBack = { navController.popBackStack() })
            }
            composable("ai/instructions/edit?id={id}", listOf(optionalArgument("id"))) {
                // Scoped to MainActivity rather than to this back stack entry, so other screens
                // that scope it to the activity get the same instance. The cast throws when the
                // context has no MainActivity.
                val customCommandViewModel: CustomCommandViewModel =
                    koinViewModel(viewModelStoreOwner = LocalContext.current.findActivity() as MainActivity)
                // Without an id, no lookup runs and command is null.
                SimpleAddCustomCommandScreen(
                    command = it.arguments?.getString("id")?.let(customCommandViewModel::getCustomCommandById),
                    customCommandViewModel = customCommandViewModel,
                    onDismiss = { navController.popBackStack() },
                )
            }
        }
    }
}
