/*
 * Draws a 44dp tappable toolbar cell that shows the letter "A" over a 24dp rounded swatch,
 * previewing a text colour or text background attribute. The theme comes from the ColorViewModel
 * read through LocalColorViewModel. Its isDimmed flag picks the dark or light palette, and the
 * attribute's type decides whether the swatch or the letter carries the looked-up colour.
 */
package com.dorribex.flutter_app.ui.components.Keyboard.Toolbar

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorribex.constants.TextBackgroundColor
import com.dorribex.constants.TextFontColor
import com.dorribex.flutter_app.ui.viewmodels.ColorViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel

import unnamed.ColorAttributeStyle

@Composable
fun KeyboardTextItemView(
    attrStyle: ColorAttributeStyle,
    isHighlighted: Boolean = false,
    enabled: Boolean = false,
    action: (() -> Unit)? = null
) {
    val colorViewModel = LocalColorViewModel.current
    // collectAsState makes this composable recompose whenever the view model emits a new theme, so
    // the palette choice below follows it.
    val currentThemeColor by colorViewModel.currentThemeColor.collectAsState()
    val isDark = currentThemeColor.isDimmed

    // Keyed on attrStyle and isDark, so the lookup reruns only when one of them changes. A style
    // name missing from the map falls back to transparent. Non-background types get a faint black
    // tint instead: 0.06 alpha when dark, 0.03 when light.
    val textBackgroundColor = remember(attrStyle, isDark) {
        if (attrStyle.type == "background") {
            if (isDark) TextBackgroundColor.dark[attrStyle.style] ?: Color.Transparent
            else TextBackgroundColor.light[attrStyle.style] ?: Color.Transparent
        } else {
            if (isDark) Color.Black.copy(alpha = 0.06f) else Color.Black.copy(alpha = 0.03f)
        }
    }

    val textFontColor = remember(attrStyle, isDark) {
        // Only the "color" type tints the letter; for a "background" attribute the letter stays
        // transparent, so only the swatch is visible.
        if (attrStyle.type == "color") {
            if (isDark) TextFontColor.dark[attrStyle.style] ?: Color.Transparent
            else TextFontColor.light[attrStyle.style] ?: Color.Transparent
        } else {
            Color.Transparent
        }
    }

    // With enabled defaulting to false, taps are ignored unless the caller opts in, and a null
    // action turns a tap into a no-op. The highlight fills the full 44dp cell behind the swatch.
    Box(
        modifier = Modifier
            .clickable(
                enabled = enabled,
                onClick = { action?.invoke() }
            )
            .size(44.dp)
            .then(if (isHighlighted) Modifier.background(currentThemeColor.commonLineLightColor,RoundedCornerShape(6.dp)) else Modifier)
        ,
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .size(24.dp)
                .background(textBackgroundColor,RoundedCornerShape(6.dp))
                .border(
                    width = if(attrStyle.type == "background") 0.dp else 1.dp,
                    color = currentThemeColor.commonLineLightColor,
                    shape = RoundedCornerShape(6.dp)
                )
        )

        // Box stacks its children in order, so the letter is drawn centred on top of the swatch.
        Text(
            text = "A",
            fontSize = 18.sp,
            color = textFontColor
        )
    }
}

@Preview
@Composable
fun KeyboardTextItemViewPreview() {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // These previews pass style names as the map keys, with the "background" type and
        // highlighting turned on.
        KeyboardTextItemView(
            attrStyle = ColorAttributeStyle("Fluorescent Yellow background", "background"),
            isHighlighted = true, enabled = true
        )
        KeyboardTextItemView(
            attrStyle = ColorAttributeStyle("Cultured background", "background"),
            isHighlighted = true, enabled = true
        )
        KeyboardTextItemView(
            attrStyle = ColorAttributeStyle("Fluorescent Purple background", "background"),
            isHighlighted = true, enabled = true
        )
    }
}

@Preview
@Composable
fun KeyboardTextItemViewPreview2() {
    val colorViewModel = ColorViewModel()
    CompositionLocalProvider(LocalColorViewModel provides colorViewModel) {

    }
}
