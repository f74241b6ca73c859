/*
 * Draws one clickable toolbar cell of a given size that shows a block-type icon and, when
 * selected, a rounded square in the theme's selected color. Icon, disabled and selected colors
 * come from the current ThemeColor through the three small getters at the end of the file, so a
 * theme change recolors the cell.
 */
package com.dorribex.flutter_app.ui.components.Keyboard.Toolbar

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.dorribex.core.theme.ThemeColor
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel

import unnamed.ToolBarItemType

/**
 * 工具栏块项目组件
 *
 * 显示可点击的块类型图标
 */
@Composable
fun ToolbarBlockItem(
    item: ToolBarItemType,
    modifier: Modifier = Modifier,
    size: Dp = 36.dp,
    selected: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(6.dp))
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The color view model is read inside the Box content, and collectAsState recomposes this
        // block whenever currentThemeColor emits a new theme.
        val colorViewModel = LocalColorViewModel.current
        val currentThemeColor by colorViewModel.currentThemeColor.collectAsState()

        // 图标
        if (item.iconPath > 0) {
            // Only a positive iconPath reaches painterResource, so zero or a negative value leaves
            // an empty but still clickable box; the AI item is drawn at 24dp with its own colors,
            // every other item at 32dp.
            Image(
                painter = painterResource(item.iconPath),
                contentDescription = null,
                modifier = Modifier.size(if (item == ToolBarItemType.AI) 24.dp else 32.dp),
                colorFilter = if (item != ToolBarItemType.AI) {
                    // Non-AI icons are tinted with the level-1 base color when enabled and the
                    // level-4 base color when disabled, so the disabled look comes from the tint
                    // rather than from lowered alpha.
                    ColorFilter.tint(
                        if (enabled)
                            getIconColor(currentThemeColor)
                        else
                            getDisabledColor(currentThemeColor)
                    )
                } else {
                    // A null filter leaves the AI image's own colors untouched.
                    null
                }
            )
        }

        // 选中状态背景
        if (selected) {
            // The selected square is fixed at 32dp with the same 6dp corners, whatever the cell
            // size is.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(getSelectedColor(currentThemeColor))
            )
        }
    }
}

/**
 * 获取图标颜色
 */
fun getIconColor(themeColor: ThemeColor): Color {
    // Used for the tint of enabled, non-AI icons.
    return themeColor.commonLevel1BaseColor
}

/**
 * 获取禁用状态颜色
 */
fun getDisabledColor(themeColor: ThemeColor): Color {
    // Used for the tint of disabled, non-AI icons.
    return themeColor.commonLevel4BaseColor
}

/**
 * 获取选中状态颜色
 */
fun getSelectedColor(themeColor: ThemeColor): Color {
    // Fill of the selected-state square.
    return themeColor.commonLineLightColor
}
