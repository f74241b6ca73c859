package com.dorribex.flutter_app.ui.components

import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.dorribex.extensions.findActivity
import com.dorribex.flutter_app.navigation.ComposeNavController

@Composable
fun DorribexScreenBackHandler(
    enabled: Boolean = true,
    view: WebView?,
    composeNavigator: ComposeNavController) {
    val activity = LocalContext.current.findActivity()
    // 拦截系统返回键
    BackHandler(enabled = enabled) {
        // Unwinds WebView history first, then pops the screen; at the root, back leaves the app as
        // Android's own back does for a task's root activity (the task moves to the background).
        if (view?.canGoBack() == true) {
            view.goBack()
        } else if (composeNavigator.canGoBack()) {
            composeNavigator.navigateBack()
        } else {
            activity?.moveTaskToBack(false)
        }
    }
}
