/*
 * Shows a six-column grid of color choices, one cell per item across all groups, and sends the
 * tapped choice to the webview controller as a text style change. The groups are flattened into
 * styles that each hold the item name, its group name and the shared color. A tap launches a
 * coroutine that passes the style as a map.
 */
package com.dorribex.flutter_app.ui.components.Keyboard.Panel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.dorribex.core.webview.DorribexWebviewController
import com.dorribex.core.webview.changeTextStyle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.AttributedTextColor
import unnamed.ColorAttributeStyle
import unnamed.KActionPanelGroup

@Preview
@Composable
fun ColorPanelViewPreview(){

}

@Composable
fun ColorPanelView(
    name:String,
    color:String?,
    groups: List<KActionPanelGroup>,
    modifier: Modifier = Modifier,
    scope: CoroutineScope = rememberCoroutineScope()){
    // Cells follow group order, then item order within each group. Empty groups add no cells, and
    // a null color is passed to every style as is.
    val list = groups.flatMap { group ->
        group.items.map { item ->
            ColorAttributeStyle(item.name, group.name, color)
        }
    }
    LazyVerticalGrid(
        columns = GridCells.Fixed(6),
        modifier = modifier.padding(4.dp),
        contentPadding = PaddingValues(
            start = 8.dp,
            top = 8.dp,
            end = 8.dp,
            bottom = 40.dp
        ),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        items(list.size) { index ->
            val item = list[index]
            AttributedTextColor(item) {
                // The default scope is remembered by this composable, so its pending launches are
                // cancelled when the composable leaves composition.
                scope.launch {
                    DorribexWebviewController.changeTextStyle(item.toMap())
                }
            }
        }
    }
}
