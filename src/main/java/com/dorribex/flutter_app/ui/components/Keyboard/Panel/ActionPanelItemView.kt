/*
 * Shows a titled panel of tappable block entries. ActionPanelItemView lays out a group's items in
 * a two-column grid, draws each cell with MenuItemView, and reports the clicked item's name
 * through onClick. Both composables read theme colors from the ColorViewModel found through
 * LocalColorViewModel, so a provider must be in scope before either is called, as the preview sets
 * up. Each icon is picked by item name and the theme's dimmed flag.
 */
package com.dorribex.flutter_app.ui.components.Keyboard.Panel

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorribex.flutter_app.ui.viewmodels.ColorViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel

import unnamed.ActionPanelItem
import unnamed.BlockAssets
import unnamed.KActionPanelGroup

@Composable
fun ActionPanelItemView(
    group: KActionPanelGroup,
    modifier: Modifier = Modifier,
    onClick: (String) -> Unit
) {
    val model = LocalColorViewModel.current
    // collectAsState subscribes to the theme flow, so the label and grid recompose with new colors
    // whenever currentThemeColor emits.
    val state = model.currentThemeColor.collectAsState()

    Column(
        modifier = modifier.padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(8.dp)),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = group.label,
            modifier = Modifier.padding(top = 8.dp),
            color = state.value.commonLevel1BaseColor,
            fontSize = 13.sp
        )

        // The height cap gives the lazy grid a finite bound, so it can still be measured when a
        // parent offers unbounded height. Content taller than 1000dp scrolls inside the grid.
        LazyVerticalGrid(
            modifier = Modifier.heightIn(max = 1000.dp),
            columns = GridCells.Fixed(2),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Cells are built by index, and with two fixed columns five items fill three rows, the
            // last holding one cell. An empty item list leaves only the group label visible.
            items(group.items.size) { index ->
                val item = group.items[index]
                val name = item.name
                val label = item.label
                MenuItemView(
                    name,
                    label,
                    modifier = Modifier.clickable {
                        // The callback gets the item's name rather than its display label, so
                        // callers can tell blocks apart even when labels repeat or are blank.
                        onClick(item.name)
                    })
            }
        }

    }
}

@Composable
internal fun MenuItemView(name: String, label: String, modifier: Modifier = Modifier) {
    val model = LocalColorViewModel.current
    val state = model.currentThemeColor.collectAsState()

    // Clip comes before background so the fill takes the rounded shape. Padding comes last so it
    // sits inside the filled area.
    Row(
        modifier = modifier.clip(RoundedCornerShape(4.dp))
            .background(
                state.value.commonLineLightColor
            )
            .padding(horizontal = 8.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The drawable id comes from the item name and the dimmed flag. The tint recolors the icon
        // with the same base color as the text.
        Image(
            painter = painterResource(
                id = BlockAssets.getAssetPath(
                    name,
                    state.value.isDimmed
                )
            ),
            null,
            modifier = Modifier.size(20.dp),
            colorFilter = ColorFilter.tint(state.value.commonLevel1BaseColor)
        )
        // Keeping the label to one ellipsized line stops long labels from making some cells taller
        // than others.
        Text(
            text = label,
            color = state.value.commonLevel1BaseColor,
            fontSize = 13.sp,
            overflow = TextOverflow.Ellipsis, maxLines = 1
        )
        // The weighted spacer takes up the leftover row width, which keeps the icon and label at
        // the start.
        Spacer(modifier = Modifier.weight(1f))
    }
}

@Preview()
@Composable
fun MenuItemViewPreview() {
    // remember keeps one view model across recompositions of the preview.
    val model = remember { ColorViewModel() }
    CompositionLocalProvider(LocalColorViewModel provides model) {
        MenuItemView(
            "heading_1",
            "标题 1",
            Modifier.padding(horizontal = 8.dp, vertical = 8.dp).clip(RoundedCornerShape(4.dp)),
        )
    }
}

/**
 * Builds a two-item group with a no-op click handler, so the panel can be rendered without a real
 * data source.
 */
val actionPanelItemViewSample: @Composable () -> Unit = {
    val group = KActionPanelGroup(
        name ="basic",
        enable =true,
        label = "基础块列表",
        items = listOf<ActionPanelItem>(
            ActionPanelItem(type = "TEXT", label = " ", hasChild = false, editable = true),
            ActionPanelItem("TODO_LIST", " ", false, true)
        )

    )
    ActionPanelItemView(group, onClick = {})
}
