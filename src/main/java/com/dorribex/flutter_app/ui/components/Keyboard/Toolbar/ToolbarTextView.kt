/*
 * Shows a horizontally scrolling row of text-formatting buttons built from a toolbar group's
 * items, with a background taken from the theme colour in LocalColorViewModel. Each item name is
 * mapped with TextStyleEnum.fromString, and items that fail to map take no slot. TEXT_COLOR
 * becomes a KeyboardTextItemView built from the item's valueMap, and every other style becomes a
 * 44dp ToolbarTextItemView. A click reports the style together with the item's active flag. The
 * preview sets up Koin and provides a ColorViewModel before it composes the toolbar.
 */
package com.dorribex.flutter_app.ui.components.Keyboard.Toolbar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.dorribex.di.appModule
import com.dorribex.flutter_app.ui.viewmodels.ColorViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel

import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules

import unnamed.ColorAttributeStyle
import unnamed.KToolbarGroup
import unnamed.KToolbarItem
import unnamed.TextStyleEnum

/**
 * 文字格式化工具栏
 *
 * 按工具栏组中的条目显示文字编辑相关的功能按钮，
 * 名称无法映射到 TextStyleEnum 的条目不显示。
 *
 * @param toolBarGroup 工具栏组
 * @param onToolbarAction 按钮点击回调 (TextStyleEnum, isActive)
 * @param modifier 修饰符
 * @param state LazyRow 滚动状态
 */
@Composable
fun ToolbarTextView(
    toolBarGroup: KToolbarGroup,
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    onToolbarAction: (textStyle: TextStyleEnum, isActive: Boolean) -> Unit
) {
    // 获取 ThemeColor 用于背景色
    val colorViewModel = LocalColorViewModel.current
    // collectAsState subscribes to the theme flow, so a theme change recomposes the row with the
    // new background colour.
    val themeColor = colorViewModel.currentThemeColor.collectAsState().value

    // The caller can hoist state to read or restore the scroll position. Each item's spacing of
    // 4dp sits inside the 8dp side padding.
    LazyRow(
        modifier = modifier
            .background(themeColor.commonBgZ1Color)  // 背景色: ThemeColor.commonBgZ1Color
            .padding(horizontal = 8.dp),
        state = state,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // No key is given, so items are tracked by position and the index is ignored.
        itemsIndexed(
            items = toolBarGroup.items
        ) { _, item ->
            val textStyle = TextStyleEnum.fromString(item.name)

            // 映射 KToolbarItem.name 到 TextStyleEnum
            textStyle?.let { style ->
                // 特殊处理 TEXT_COLOR - 使用 KeyboardTextItemView
                if (style == TextStyleEnum.TEXT_COLOR) {
                    // 颜色按钮使用 KeyboardTextItemView
                    KeyboardTextItemView(
                        attrStyle = ColorAttributeStyle.fromJson(item.valueMap ?: emptyMap()),
                        isHighlighted = item.active,
                        enabled = item.enable,
                        action = { onToolbarAction(style, item.active) }
                    )
                } else {
                    // The callback gets item.active as it was when this item was composed, which
                    // is the state before the click. For example, bold with active=true reports
                    // (BOLD, true).
                    ToolbarTextItemView(
                        item = style,
                        highlighted = item.active,
                        enabled = item.enable,
                        size = 44.dp,
                        onClick = { onToolbarAction(style, item.active) }
                    )
                }
            }
        }
    }
}

@Preview
@Composable
fun ToolbarTextViewPreview() {
    // 初始化 Koin（已启动时不再启动）
    if (GlobalContext.getOrNull() == null) GlobalContext.startKoin {
        modules(appModule)
    }
    // Loads appModule into the running Koin context, including when Koin was already started
    // before the preview ran.
    loadKoinModules(appModule)

    // Every sample item is built with enable=false and active=true, so each shown button gets
    // highlighted=true and enabled=false.
    val text = KToolbarItem(name = "back", enable = false, active = true, visible = true, value = null)
    val text1 = KToolbarItem(name = "bold", enable = false, active = true, visible = true, value = null)
    val text2 = KToolbarItem(name = "italic", enable = false, active = true, visible = true, value = null)
    val text3 = KToolbarItem(name = "underline", enable = false, active = true, visible = true, value = null)
    val text4 = KToolbarItem(name = "strikethrough", enable = false, active = true, visible = true, value = null)
    // No value argument is passed here, so the constructor default applies. The colour button
    // falls back to an empty map when valueMap is null.
    val text5 = KToolbarItem(name = "textColor", enable = false, active = true, visible = true)
    val text6 = KToolbarItem(name = "code", enable = false, active = true, visible = true, value = null)
    val text7 = KToolbarItem(name = "bilink", enable = false, active = true, visible = true, value = null)
    val text8 = KToolbarItem(name = "equation", enable = false, active = true, visible = true, value = null)

    // ToolbarTextView reads only items from the group, so name, enable and label do not change
    // what it shows.
    val group = KToolbarGroup(
        name = "text",
        enable = false,
        label = " ",
        items = listOf(text, text1, text2, text3, text4, text5, text6, text7, text8)
    )

    // 创建 ColorViewModel
    val colorViewModel = ColorViewModel()

    // ToolbarTextView reads LocalColorViewModel.current, so a ViewModel must be provided above it.
    CompositionLocalProvider(
        LocalColorViewModel provides colorViewModel
    ) {
        // The 56dp box centres the toolbar row vertically within a fixed height.
        Box(modifier = Modifier.height(56.dp), contentAlignment = Alignment.Center) {
            ToolbarTextView(
                toolBarGroup = group,
                onToolbarAction = TODO()
            )
        }
    }
}
