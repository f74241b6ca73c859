package com.dorribex.flutter_app.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import unnamed.ShareScreen

object ComposableSingletonsNavGraphKt {

    /**
     * A missing "params" argument becomes an empty string. The value is URI-encoded so that
     * characters like "&" or "=" stay inside the one query parameter.
     */
    internal val lambda_1: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        val params = backStackEntry.arguments?.getString("params") ?: ""
        val encodedParams = Uri.encode(params)
        val screenRoute = "/share?params=$encodedParams"

        ShareScreen(
            screenRoute
        )
    }

    internal val lambda_2: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        val params = backStackEntry.arguments?.getString("params") ?: ""
        val encodedParams = Uri.encode(params)
        val screenRoute = "/share?params=$encodedParams"

        ShareScreen(
            screenRoute
        )
    }

}
