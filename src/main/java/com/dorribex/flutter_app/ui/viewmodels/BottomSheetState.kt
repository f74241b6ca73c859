/*
 * Records whether a bottom sheet is shown and which composable it renders.
 */
package com.dorribex.flutter_app.ui.viewmodels

import androidx.compose.runtime.Composable

data class BottomSheetState(
    val show: Boolean = false,
    val content: (@Composable () -> Unit)? = null
)
