/*
 * Pops the back stack on taps outside the content, using a shared MutableState flag that marks
 * taps which landed on content.
 */
package com.dorribex.flutter_app.navigation

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.navigation.NavHostController

/**
 * Detects taps and handles back navigation when tapped outside the content.
 */
class ContentTapHandler(
    private val navController: NavHostController,
    private val isContentClicked: MutableState<Boolean>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = {
                if (!isContentClicked.value) {
                    // The flag is reset after every tap, so one content tap spares only that tap.
                    navController.popBackStack()
                }
                isContentClicked.value = false
            }
        )
    }
}
