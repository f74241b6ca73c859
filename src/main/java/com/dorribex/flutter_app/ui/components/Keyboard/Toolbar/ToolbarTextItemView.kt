/*
 * Renders one text-style toolbar button as a Material3 IconButton holding the style's icon
 * resource. The tint is chosen from the current theme, which comes from the LocalColorViewModel
 * composition local. The AI style keeps its original colors and is drawn smaller, while every
 * other style is tinted red when highlighted and in the level-1 base color otherwise. Any caller,
 * including the preview, must provide LocalColorViewModel.
 */
package com.dorribex.flutter_app.ui.components.Keyboard.Toolbar

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.dorribex.flutter_app.ui.viewmodels.ColorViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel

import unnamed.TextStyleEnum
import unnamed.resourceId

@Composable
fun ToolbarTextItemView(
    item: TextStyleEnum,
    highlighted: Boolean = false,
    enabled: Boolean = true,
    size: Dp = 44.dp,
    onClick: () -> Unit
) {
    // AI 图标 24 大小，其他 32
    val iconSize = if (item == TextStyleEnum.AI) 24.dp else 32.dp
    // Reads the composition local, so the view model must be provided above this call, as the
    // preview does.
    val colorViewModel = LocalColorViewModel.current
    val currentThemeColor by colorViewModel.currentThemeColor.collectAsState()

    // 把着色的 Color 算成可空变量，AI 时为 null（不着色）
    val tint: Color? = if (item == TextStyleEnum.AI) {
        // A null tint means the AI icon keeps its own artwork colors.
        null
    } else {
        // The highlighted state is shown only through this tint change, with no background.
        if (highlighted) currentThemeColor.dorribexRed else currentThemeColor.commonLevel1BaseColor
    }

    // 用 IconButton + Material3 Icon，AI 用 24dp，其他用 32dp
    Box(modifier = Modifier.size(size), contentAlignment = Alignment.TopStart) {
        // The button fills the whole size box, so with the default of 44dp it holds a 32dp icon,
        // or a 24dp icon for AI; enabled=false makes the button ignore clicks.
        IconButton(
            onClick = onClick,
            modifier = Modifier.size(size),
            enabled = enabled
        ) {
            // Passing Color.Unspecified makes Icon draw the painter without any tint.
            Icon(
                painter = painterResource(id = item.resourceId),
                contentDescription = null,
                modifier = Modifier.size(iconSize),
                // 无着色时使用 Color.Unspecified
                tint = tint ?: Color.Unspecified
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun ToolbarTextItemViewPreview() {
    // The component reads LocalColorViewModel, so the preview must provide a view model.
    val vm = ColorViewModel()
    // Supplies a fresh ColorViewModel and renders the AI item, the one case drawn untinted.
    CompositionLocalProvider(LocalColorViewModel provides vm) {
        ToolbarTextItemView(item = TextStyleEnum.AI, onClick = {})
    }
}
