package com.dorribex.flutter_app.ui.components.Keyboard.Panel

import androidx.compose.runtime.Composable
import unnamed.ActionPanelItem
import unnamed.KActionPanelGroup

/**
 * A sample group of two items, both marked selected, rendered with a no-op action.
 */
val lambda1: @Composable () -> Unit = {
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
