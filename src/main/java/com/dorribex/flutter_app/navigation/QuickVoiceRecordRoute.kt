/*
 * Shows the quick voice recording panel as a dialog over the screen and routes taps outside it to
 * a handler. When the composable is invoked, it reads the "source" argument, styles the host
 * window once per view, and builds a remembered pointer handler. That handler shares the
 * isLockScreenMode state holder, so the content and the handler can both see the same flag. The
 * panel is then laid out at the bottom of a full-screen box.
 */
package com.dorribex.flutter_app.navigation

import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorribex.flutter_app.ui.screens.quickadd.QuickVoiceRecordContent

/**
 * 快速语音录制 Route
 */
class QuickVoiceRecordRoute(
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(backStackEntry: NavBackStackEntry) {
        // A missing argument bundle or "source" key falls back to an empty string, so the handler
        // always receives a non-null source.
        val source = backStackEntry.arguments?.getString("source") ?: ""
        val view = LocalView.current

        // The holder is remembered, so the same state object is handed to the pointer handler
        // across recompositions.
        val isLockScreenMode = remember { mutableStateOf(false) }
        // Keyed on the view, so the dialog style is applied once for each host view rather than on
        // every recomposition.
        LaunchedEffect(view) { quickVoiceRecordViewEffect(view) }

        // Touch handling for the full-screen area around the recording panel
        val pointerInput = remember(source, navController) {
            // The handler is rebuilt only when source or navController changes.
            quickVoiceRecordPointerHandler(source, navController, isLockScreenMode)
        }

        // The box fills the whole screen so that touches outside the panel still reach the pointer
        // handler, and it pins the panel to the bottom centre.
        Box(
            modifier = Modifier.fillMaxSize().pointerInput(Unit, pointerInput),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // The panel has a fixed height of 400dp at full width, and its children are stacked
            // against the bottom edge.
            Column(
                modifier = Modifier.height(400.dp).fillMaxWidth(),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.Start,
            ) {
                QuickVoiceRecordContent()
            }
        }
    }

}

/** The record panel is shown as a dialog: its window gets the dialog style. */
private fun quickVoiceRecordViewEffect(view: View) = applyDialogWindowStyle(view)

/**
 * A tap outside the panel (one the content has not flagged in [isContentClicked]) closes it and
 * goes back to [source].
 */
private fun quickVoiceRecordPointerHandler(
    source: String,
    navController: NavHostController,
    isContentClicked: MutableState<Boolean>,
): PointerInputEventHandler = ContentTapHandler(navController, isContentClicked)
