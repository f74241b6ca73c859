/*
 * Lays out the in-app browser as a Scaffold with a top bar colored from the current theme and a
 * progress bar drawn while loading. The shared WebView composable fills the rest, driven by a
 * remembered state and navigator.
 */
package com.dorribex.flutter_app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.navigation.NavHostController
import com.dorribex.flutter_app.ui.components.webview.WebView
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import unnamed.LoadingState
import unnamed.rememberWebViewNavigator
import unnamed.rememberWebViewState

/** The in-app browser: the page at [url], with its title and a close button above it. */
@Composable
fun WebPreviewScreen(navController: NavHostController, url: String) {
    // Collected as state, so a theme change recolors the bar and background.
    val themeColor by LocalColorViewModel.current.currentThemeColor.collectAsState()
    val state = rememberWebViewState(url)
    val navigator = rememberWebViewNavigator()
    // Back goes through the page history first, then leaves the browser.
    BackHandler(enabled = navigator.canGoBack) { navigator.navigateBack() }
    // Until the page reports a title, the bar shows the url itself, on one line with an ellipsis.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(state.pageTitle ?: url, maxLines = 1, overflow = TextOverflow.Ellipsis, color = themeColor.commonLevel1BaseColor) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Default.Close, contentDescription = "关闭", tint = themeColor.commonLevel1BaseColor)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = themeColor.commonBgColor),
            )
        },
        containerColor = themeColor.commonBgColor,
    ) { padding ->
        (state.loadingState as? LoadingState.Loading)?.let {
            // Present only while loadingState is Loading. It shows the 0–1 progress that WebView's
            // clients set, and with the same padding as the page it sits over the page's top edge.
            LinearProgressIndicator(progress = { it.progress }, modifier = Modifier.padding(padding))
        }
        // onCreated runs before any content loads, because loading starts only after the view
        // exists, so the first page already has JavaScript and DOM storage.
        WebView(state = state, navigator = navigator, modifier = Modifier.padding(padding).fillMaxSize(), onCreated = {
            it.settings.javaScriptEnabled = true
            it.settings.domStorageEnabled = true
        })
    }
}
