/*
 * Reports whether a composable's layout is attached: the returned modifier stores the attached
 * flag on each global positioning, and an effect keyed on that flag calls the callback only when
 * it differs from the last reported value, so the caller must apply the modifier.
 */
package com.dorribex.flutter_app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned

/**
 * 可见性状态管理
 */
@Composable
fun rememberVisibilityState(onVisibleChanged: (Boolean) -> Unit = {}): Pair<Boolean, Modifier> {
    val isVisible = remember { mutableStateOf(false) }
    // Null means nothing has been reported yet, so the first composition reports false once.
    val lastVisible = remember { mutableStateOf<Boolean?>(null) }

    LaunchedEffect(isVisible.value) {
        if (lastVisible.value != isVisible.value) {
            onVisibleChanged(isVisible.value)
            lastVisible.value = isVisible.value
        }
    }

    val modifier = Modifier.onGloballyPositioned { coordinates ->
        isVisible.value = coordinates.isAttached // 简化版，可替换为实际可见性判断
    }

    return isVisible.value to modifier
}
