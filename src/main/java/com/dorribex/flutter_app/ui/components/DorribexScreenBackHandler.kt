package com.dorribex.flutter_app.ui.components

import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import com.dorribex.flutter_app.navigation.ComposeNavController

@Composable
fun DorribexScreenBackHandler(
    enabled: Boolean = true,
    view: WebView?,
    composeNavigator: ComposeNavController) {
    // 拦截系统返回键
    BackHandler(enabled = enabled) {
        // Unwinds WebView history first; pops the screen only when the view is null or has none.
        if (view?.canGoBack() == true) {
            view.goBack()
        } else {
            composeNavigator.navigateBack()
        }
    }
}
