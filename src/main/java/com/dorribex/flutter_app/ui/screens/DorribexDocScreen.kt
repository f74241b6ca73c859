/*
 * Shows a document screen with a shared WebView above a panel area that follows the soft keyboard.
 * DorribexDocScreen keeps one remembered FrameLayout. It attaches the controller's WebView to that
 * container while the screen is composed, and detaches it on dispose. When the screen becomes
 * visible, it records the page name in the view model. KeyboardPanel tracks the keyboard height
 * and sizes action or colour panels, chosen by name from keyboardTool state, to the larger of the
 * current and last-known heights.
 */
package com.dorribex.flutter_app.ui.screens

import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.dorribex.core.webview.DorribexWebviewController
import com.dorribex.flutter_app.navigation.ComposeNavController
import com.dorribex.flutter_app.ui.components.Keyboard.Panel.ActionPanelView
import com.dorribex.flutter_app.ui.components.Keyboard.Panel.ColorPanelView
import com.dorribex.flutter_app.ui.components.rememberVisibilityState
import com.dorribex.flutter_app.ui.components.DorribexScreenBackHandler
import com.dorribex.flutter_app.ui.viewmodels.AppViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import org.koin.compose.koinInject
import unnamed.KeyboardHeightObserver
import unnamed.KeyboardToolbarView
import kotlin.math.max

@Composable
fun DorribexDocScreen(appViewModel: AppViewModel, controller: ComposeNavController = koinInject()) {
    val context = LocalContext.current
    val colorViewModel = LocalColorViewModel.current
    // Collected as state, so a theme change recomposes the background colour.
    val color by colorViewModel.currentThemeColor.collectAsState()

    // Back handling uses the same controller WebView that this screen attaches to its container
    // below.
    DorribexScreenBackHandler(
        composeNavigator = controller,
        view = DorribexWebviewController.webView
    )
    // Only becoming visible writes currentPage; turning invisible leaves the value as it was.
    val (_, modifierFn) = rememberVisibilityState({ visible ->
        if (visible) {
            appViewModel.currentPage = "dorribexDoc"
        }
    })

    // 用 remember 缓存 FrameLayout（防重复创建）
    val webHostContainer = remember { FrameLayout(context) }

    // 挂载 WebView 到容器（仅一次）
    DisposableEffect(Unit) {
        // Keyed on Unit, so attach runs once when the screen enters composition, not on every
        // recomposition.
        DorribexWebviewController.attachToHost(webHostContainer)
        // Detach is given the same remembered container that attach received.
        onDispose {
            DorribexWebviewController.detachFromHost(webHostContainer)
        }
    }

    Column(
        modifier = Modifier.background(color.commonBgZ1Color).then(modifierFn),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The factory returns the remembered container rather than building a new view, and weight
        // 1f gives it all the height the keyboard panel leaves.
        AndroidView(
            factory = { webHostContainer },
            modifier = Modifier.weight(1f),
        )

        KeyboardPanel(appViewModel)
    }
}

@Composable
fun KeyboardPanel(appViewModel: AppViewModel) {
    val colorViewModel = LocalColorViewModel.current
    val color by colorViewModel.currentThemeColor.collectAsState()
    val keyboardHeight = remember { mutableStateOf(0.dp) }

    // Every height report updates the state, but only heights above 10 dp update
    // lastKeyboardHeight. A closing keyboard's 0 dp therefore does not erase the last open height.
    KeyboardHeightObserver { height: Dp ->
        keyboardHeight.value = height
        println("keyboardHeight ${keyboardHeight.value.toString()}")
        if (keyboardHeight.value > 10.dp) {
            appViewModel.lastKeyboardHeight = height
        }
        return@KeyboardHeightObserver
    }

    val keyboard = appViewModel.keyboardTool.collectAsState()
    val addPanelScrollState = rememberLazyListState()
    val transformPanelScrollState = rememberLazyListState()

    // Nothing is drawn when the keyboard state or its toolbar is null, or when the toolbar is not
    // visible.
    if (keyboard.value?.toolbar?.visible == true) {
        keyboard.value?.toolbar?.let {
            KeyboardToolbarView(
                kToolBar = it,
                listState = addPanelScrollState,
                textListState = transformPanelScrollState
            )
        }
    }

    val actionPanel = keyboard.value?.actionPanel
    if (actionPanel?.visible == true) {
        // Names other than the four listed draw nothing and reserve no height, because the spacer
        // sits only in the outer else.
        when (actionPanel.name) {
            "add", "transform" -> {
                // The height is the larger of the live and remembered values. With the keyboard
                // closed (0 dp) and a last height of 300 dp, the panel is 300 dp.
                ActionPanelView(
                    name = actionPanel.name,
                    groups = actionPanel.groups,
                    modifier = Modifier.background(color.commonBgZ1Color)
                        .height(max(keyboardHeight.value.value, appViewModel.lastKeyboardHeight.value)
                            .dp),
                )
            }

            "textColor", "blockColor" -> {
                // Colour panels also receive the toolbar's currentName as their color argument.
                ColorPanelView(
                        name = actionPanel.name,
                        color = keyboard.value?.toolbar?.currentName!!,
                        groups = actionPanel.groups,
                        modifier = Modifier.background(color.commonBgZ1Color)
                            .height(max(keyboardHeight.value.value, appViewModel.lastKeyboardHeight.value)
                                .dp),
                    )
            }

            else -> {
            }
        }
    } else {
        // With no visible panel, this empty box reserves exactly the live keyboard height, which
        // is 0 dp when the keyboard is closed.
        Box(modifier = Modifier.height(keyboardHeight.value))
    }
}
