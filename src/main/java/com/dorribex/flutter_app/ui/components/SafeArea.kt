package com.dorribex.flutter_app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * # SafeArea (安全区域)
 *
 * 用于自动处理设备的系统UI区域（如状态栏、导航栏）的填充问题，
 * 从而确保您的应用内容不会被系统UI元素遮挡。
 *
 * ## 主要功能
 *
 * - 自动为内容添加顶部（状态栏）和底部（底部导航栏或手势区域）的内边距。
 * - 可以通过参数灵活地控制是否需要顶部或底部的填充。
 *
 * @param modifier 应用于 [SafeArea] 容器的 [Modifier]。
 * @param statusBarPadding 是否启用顶部状态栏区域的自动填充，默认为 `true`。
 * @param navigationBarPadding 是否启用底部导航栏或手势区域的自动填充，默认为 `true`。
 * @param content 需要进行安全区域处理的具体内容 Composable。
 */
@Composable
fun SafeArea(
    modifier: Modifier = Modifier,
    statusBarPadding: Boolean = true,
    navigationBarPadding: Boolean = true,
    content: @Composable () -> Unit
) {
    // 获取状态栏和导航栏的 PaddingValues
    val statusBarPaddingValues = WindowInsets.statusBars.asPaddingValues()
    // Only the status bar's top and the navigation bar's bottom are used, so left and right insets
    // are never applied.
    val navigationBarPaddingValues = WindowInsets.navigationBars.asPaddingValues()

    // 根据参数应用顶部的 padding
    val topPadding = if (statusBarPadding) {
        Modifier.padding(top = statusBarPaddingValues.calculateTopPadding())
    } else {
        Modifier
    }

    // 根据参数在顶部 padding 之后再应用底部的 padding
    val bottomPadding = if (navigationBarPadding) {
        // This is chained onto topPadding so both insets end up in one modifier. With both flags
        // false it stays an empty Modifier and the content gets no padding.
        topPadding.padding(bottom = navigationBarPaddingValues.calculateBottomPadding())
    } else {
        topPadding
    }

    // The caller's modifier comes before the inset padding, so a background set there also fills
    // the area behind the system bars.
    Box(
        modifier = modifier
            .then(bottomPadding),
        contentAlignment = Alignment.TopStart // 内容对齐到左上角
    ) {
        content()
    }
}
