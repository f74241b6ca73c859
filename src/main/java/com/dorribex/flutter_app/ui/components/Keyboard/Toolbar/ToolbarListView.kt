/*
 * Renders a horizontally scrollable toolbar row from a KToolbarGroup, coloured by the current
 * theme from the colour view model. Each item's name is mapped to a ToolBarItemType: names that do
 * not map draw no button, BLOCK_COLOR draws a colour-styled text item built from the item's
 * valueMap, and every other type draws a 44dp block button. Each button reports its type through
 * onToolbarAction, and dividers are inserted at fixed positions in the list. The preview starts
 * Koin if needed and feeds in a sample group of ten items.
 */
package com.dorribex.flutter_app.ui.components.Keyboard.Toolbar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.dorribex.di.appModule
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import kotlinx.coroutines.CoroutineScope
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import unnamed.ColorAttributeStyle
import unnamed.KToolbarGroup
import unnamed.KToolbarItem
import unnamed.ToolBarItemType

/**
 * 工具栏项目列表视图组件
 * 用于显示工具栏按钮列表（可水平滚动）
 */
@Composable
fun ToolbarListView(
    toolBarGroup: KToolbarGroup,
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    scope: CoroutineScope = rememberCoroutineScope(),
    onToolbarAction: (ToolBarItemType) -> Unit,
) {
    // The view model is read from a composition local, and collectAsState makes the row recompose
    // with new background and divider colours whenever the theme flow emits.
    val colorViewModel = LocalColorViewModel.current
    val currentTheme by colorViewModel.currentThemeColor.collectAsState()

    // The caller may pass its own LazyListState to control or observe scrolling; by default the
    // state is remembered here.
    LazyRow(
        modifier = modifier
            .background(currentTheme.commonBgZ1Color)
            .padding(horizontal = 8.dp, vertical = 0.dp),
        state = state,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The index is the item's position in toolBarGroup.items, counting items whose name has no
        // matching ToolBarItemType.
        itemsIndexed(toolBarGroup.items) { index, item ->

            // 分隔符，下标从0开始
            if (index in listOf(1, 4, 8)) {
                // The divider is emitted in the same slot ahead of the button, so it sits to the
                // left of items 1, 4 and 8; in the preview list these are "transform", "image" and
                // "undo". It is drawn even when the item's type does not resolve.
                VerticalDivider(
                    modifier = Modifier
                        .fillMaxHeight()
                        .padding(
                            vertical = 12.dp,
                        ),
                    thickness = 1.dp,
                    color = currentTheme.commonLineLightColor
                )
            }

            // A null result means the name is not a known type, and the slot then shows only its
            // divider, if it has one.
            val itemType = ToolBarItemType.from(item.name)

            // 根据每个工具栏的子项目类型，创建对应的按钮
            if (itemType != null) {
                // Only the block-colour item needs the item's valueMap; a null map falls back to
                // an empty one before it is parsed into ColorAttributeStyle.
                if (itemType == ToolBarItemType.BLOCK_COLOR) {
                    // 由 KToolbarItem.valueMap 转换得到 ColorAttributeStyle 实体
                    // 使用安全的方法处理可空的 valueMap
                    val colorAttributeStyle = ColorAttributeStyle.fromJson(item.valueMap ?: emptyMap())
                    KeyboardTextItemView(
                        colorAttributeStyle,
                        isHighlighted = item.active,
                        enabled = item.enable,
                    ) {
                        // The lambda captures the resolved itemType, so the callback receives the
                        // enum value rather than the raw item name.
                        onToolbarAction(itemType)
                    }
                } else {
                    // The item's active flag maps to selected and its enable flag to enabled, so
                    // both states come straight from the group data.
                    ToolbarBlockItem(
                        item = itemType,
                        size = 44.dp,
                        selected = item.active,
                        enabled = item.enable,
                    ) {
                        onToolbarAction(itemType)
                    }
                }
            }
        }
    }
}

/**
 * The preview gives a self-contained render of the toolbar with hard-coded data.
 */
@Preview
@Composable
fun ToolbarListViewPreview() {
    // 设置koin（已启动时不再启动）
    if (GlobalContext.getOrNull() == null) GlobalContext.startKoin {
        modules(appModule)
    }
    loadKoinModules(appModule)
    // 创建示例工具栏项目组数据
    val sampleToolbarGroup = KToolbarGroup(
        name = "basic",
        enable = true,
        label = "块操作",
        items = listOf(
            KToolbarItem(
                name = "add",
                enable = false,
                active = true,
                visible = true,
                value = null
            ),
            KToolbarItem(
                name = "transform",
                enable = false,
                active = true,
                visible = true,
                value = null
            ),
            KToolbarItem(
                name = "unindent",
                enable = false,
                active = true,
                visible = true,
                value = null
            ),
            KToolbarItem(
                name = "indent",
                enable = false,
                active = true,
                visible = true,
                value = null
            ),
            KToolbarItem(
                name = "image",
                enable = false,
                active = true,
                visible = true,
                value = null
            ),
            KToolbarItem(
                name = "paste",
                enable = false,
                active = true,
                visible = true,
                value = null
            ),
            KToolbarItem(
                name = "trash",
                enable = false,
                active = true,
                visible = true,
                value = null
            ),
            KToolbarItem(
                name = "blockColor",
                enable = false,
                active = true,
                visible = true,
                value = null
            ),
            KToolbarItem(
                name = "undo",
                enable = false,
                active = true,
                visible = true,
                value = null
            ),
            KToolbarItem(
                name = "redo",
                enable = false,
                active = true,
                visible = true,
                value = null
            ),
        )
    )
    // A fixed 56dp height gives the row a bounded height, so each divider's fillMaxHeight minus
    // its 12dp vertical padding leaves a 32dp line.
    Box(
        modifier = Modifier.height(56.dp),
        contentAlignment = Alignment.Center
    ) {
        // Every sample item is disabled and active, and the callback is empty, so the preview
        // shows highlighted buttons that do nothing when tapped.
        ToolbarListView(
            toolBarGroup = sampleToolbarGroup,
            onToolbarAction = {}
        )
    }
}
