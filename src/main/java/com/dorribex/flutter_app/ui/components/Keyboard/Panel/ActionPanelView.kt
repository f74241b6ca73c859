/*
 * Renders a scrollable, vertically spaced list of block-type groups for the keyboard panel, and
 * sends each pick to the webview editor. ActionPanelView walks the given groups and hands each one
 * to ActionPanelItemView together with a shared callback. That callback takes a block type string
 * and launches a coroutine that calls an editor command chosen by the panel's name. Only the names
 * "add" and "transform" trigger a command. Any other name gives a callback that does nothing. The
 * preview builds sample groups and shows the panel under a provided ColorViewModel.
 */
package com.dorribex.flutter_app.ui.components.Keyboard.Panel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.dorribex.core.webview.DorribexWebviewController
import com.dorribex.core.webview.addNewBlock
import com.dorribex.core.webview.transformBlock
import com.dorribex.flutter_app.ui.viewmodels.ColorViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import unnamed.ActionPanelItem
import unnamed.KActionPanelGroup

/**
 * The name picks the editor command that a tapped entry triggers, and groups supplies one list row
 * per element. The coroutineScope defaults to a scope tied to this composition, so a launched
 * command is cancelled if the panel leaves the composition before it finishes. A caller that needs
 * the command to outlive the panel can pass a longer-lived scope.
 */
@Composable
fun ActionPanelView(
    name: String,
    groups: List<KActionPanelGroup>,
    modifier: Modifier = Modifier,
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
) {

    // The caller's modifier sets the size, because a LazyColumn needs a bounded height to scroll.
    // The content padding leaves 8dp above the first group and 100dp below the last one.
    // spacedBy(8.dp) puts the gap only between rows and not after the last row.
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(start = 0.dp, top = 8.dp, end = 0.dp, bottom = 100.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Rows are keyed by position, so with three groups this creates rows 0, 1 and 2. An empty
        // list renders no rows.
        items(groups.size) { i ->
            val group = groups[i]
            // "add" inserts a new block, "transform" converts the current one
            val onAction = remember<(String) -> Unit>(name, coroutineScope) {
                { type: String ->
                    if (name == "add") {
                        // The call runs inside launch because addNewBlock is invoked from a
                        // coroutine. This keeps the click handler itself non-blocking. For
                        // example, a callback value of "IMAGE" requests a new IMAGE block.
                        coroutineScope.launch { DorribexWebviewController.addNewBlock(type) }
                    } else if (name == "transform") {
                        // This branch works the same way as the add branch, but it passes the type
                        // to transformBlock. A failure inside either launched call surfaces in the
                        // coroutine and is not caught here.
                        coroutineScope.launch { DorribexWebviewController.transformBlock(type) }
                    }
                }
            }
            // Each row gets the same callback instance, because the remembered lambda does not
            // depend on the group or the index. The callback is rebuilt only when name or
            // coroutineScope changes between recompositions.
            ActionPanelItemView(
                group = group,
                onClick = onAction
            )
        }
    }
}

/**
 * The preview is private and takes no parameters, so it exists only for the IDE preview renderer.
 */
@Composable
@Preview
private fun PreviewActionPanelView() {
    // The sample data has two groups, with 19 entries under "basic" and 6 under "media". Every
    // entry sets hasChild to false and editable to true. The type strings are the values that
    // would reach the callback.
    val groups = listOf(
        KActionPanelGroup(
            name = "basic",
            enable = true,
            label = "基础块列表",
            items = listOf(
                ActionPanelItem(
                    type = "TEXT",
                    label = "文本",
                    hasChild = false,
                    editable = true
                ),
                ActionPanelItem(
                    type = "TODO_LIST",
                    label = "待办列表",
                    hasChild = false,
                    editable = true
                ),
                ActionPanelItem(
                    type = "TODO_LIST_PRO",
                    label = "高级待办列表",
                    hasChild = false,
                    editable = true
                ),
                ActionPanelItem(
                    type = "HEADER_H1",
                    label = "主标题",
                    hasChild = false,
                    editable = true
                ),
                ActionPanelItem(
                    type = "HEADER_H2",
                    label = "大标题",
                    hasChild = false,
                    editable = true
                ),
                ActionPanelItem(
                    type = "HEADER_H3",
                    label = "中标题",
                    hasChild = false,
                    editable = true
                ),
                ActionPanelItem(
                    type = "HEADER_H4",
                    label = "小标题",
                    hasChild = false,
                    editable = true
                ),
                ActionPanelItem(
                    type = "TOGGLE_HEADER_H1",
                    label = "折叠主标题",
                    hasChild = false,
                    editable = true
                ),
                ActionPanelItem(
                    type = "TOGGLE_HEADER_H2",
                    label = "折叠大标题",
                    hasChild = false,
                    editable = true
                ),
                ActionPanelItem(
                    type = "TOGGLE_HEADER_H3",
                    label = "折叠中标题",
                    hasChild = false,
                    editable = true
                ),
                ActionPanelItem(
                    type = "TOGGLE_HEADER_H4",
                    label = "折叠小标题",
                    hasChild = false,
                    editable = true
                ),
                ActionPanelItem(
                    type = "PAGE",
                    label = "页面",
                    hasChild = false,
                    editable = true
                ),
                ActionPanelItem(
                    type = "DIVIDER",
                    label = "分割线",
                    hasChild = false,
                    editable = true
                ),
                ActionPanelItem(
                    type = "BULLET_LIST",
                    label = "列表",
                    hasChild = false,
                    editable = true
                ),
                ActionPanelItem(
                    type = "ENUM_LIST",
                    label = "数字列表",
                    hasChild = false,
                    editable = true
                ),
                ActionPanelItem(
                    type = "TOGGLE_LIST",
                    label = "折叠列表",
                    hasChild = false,
                    editable = true
                ),
                ActionPanelItem(
                    type = "QUOTE",
                    label = "引述文字",
                    hasChild = false,
                    editable = true
                ),
                ActionPanelItem(
                    type = "CALLOUT",
                    label = "着重文字",
                    hasChild = false,
                    editable = true
                ),
                ActionPanelItem(
                    type = "CODE",
                    label = "代码片段",
                    hasChild = false,
                    editable = true
                )
            )
        ),
        KActionPanelGroup(
            name = "media",
            enable = true,
            label = "媒体与附件",
            items = listOf(
                ActionPanelItem(
                    type = "IMAGE",
                    label = "图片",
                    hasChild = false,
                    editable = true
                ),
                ActionPanelItem(
                    type = "VIDEO",
                    label = "视频",
                    hasChild = false,
                    editable = true
                ),
                ActionPanelItem(
                    type = "AUDIO",
                    label = "音频",
                    hasChild = false,
                    editable = true
                ),
                ActionPanelItem(
                    type = "FILE",
                    label = "文件",
                    hasChild = false,
                    editable = true
                ),
                ActionPanelItem(
                    type = "EMBED",
                    label = "嵌入内容",
                    hasChild = false,
                    editable = true
                ),
                ActionPanelItem(
                    type = "BOOKMARK",
                    label = "网址书签",
                    hasChild = false,
                    editable = true
                )
            )
        )
    )
    // The model is created directly instead of through a ViewModel provider. It lives only as long
    // as this preview composition.
    val model = ColorViewModel()
    // The provider makes the model available through LocalColorViewModel to every composable below
    // this point, including ActionPanelItemView. Any of them that read that local during the
    // preview will find this instance.
    CompositionLocalProvider(LocalColorViewModel provides model) {
        // The name "add" routes any callback in the preview to the addNewBlock branch. The fixed
        // 200dp height is shorter than the full list, so the column has to scroll.
        ActionPanelView(
            name = "add",
            groups = groups,
            modifier = Modifier.height(200.dp)
        )
    }
}
