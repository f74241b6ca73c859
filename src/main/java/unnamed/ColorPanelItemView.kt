/*
 * Draws square tiles that show a text style either as a letter "A" in a font color or as a filled
 * background swatch. AttributedTextColor draws the bordered, clickable frame and picks which inner
 * block to draw from isFontColor. Each composable reads the theme from LocalColorViewModel, so a
 * ColorViewModel must be provided above them, as the preview does. Each inner block uses isDimmed
 * to choose the dark or light palette and looks the style name up in it.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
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

@Composable
fun AttributedTextColor(
    attrStyle: ColorAttributeStyle,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    val colorViewModel = LocalColorViewModel.current
    val themeColor by colorViewModel.currentThemeColor.collectAsState()
    val borderModifier = Modifier
        .border(
            width = 1.dp,
            color = themeColor.commonLineLightColor,
            RoundedCornerShape(6.dp),
        )
    // Order matters here. The padding sits outside the border and the click area, so a 44dp tile
    // gives a 28dp square (44 − 2×8) that is bordered and clickable. With no onClick, the tile
    // still reacts to clicks but does nothing.
    val mod2 = modifier
        .aspectRatio(1f)
        .padding(8.dp)
        .then(borderModifier)
        .clickable { onClick?.invoke() }
    Box(modifier = mod2, contentAlignment = Alignment.Center) {
        // The style must be non-null, or the !! below throws a NullPointerException.
        if (attrStyle.isFontColor) {
            BlockTextColor(attrStyle.style!!)
        } else {
            BlockTextBackgroundColor(attrStyle.style!!)
        }
    }
}

@Composable
fun BlockTextColor(style: String) {
    val colorViewModel = LocalColorViewModel.current
    val themeColor by colorViewModel.currentThemeColor.collectAsState()
    // A style name missing from the chosen palette falls back to black at 87% alpha. Unlike the
    // background block, no default key is tried first.
    val themedTextColor = (if (themeColor.isDimmed) {
        TextFontColor.dark
    } else {
        TextFontColor.light
    }).get(style) ?: Color.Black.copy(alpha = 0.87f)
    Text(text = "A", color = themedTextColor, fontSize = 22.sp)
}

@Composable
fun BlockTextBackgroundColor(style: String) {
    val colorViewModel = LocalColorViewModel.current
    val themeColor by colorViewModel.currentThemeColor.collectAsState()
    val textBackColors =
        if (themeColor.isDimmed) TextBackgroundColor.dark else TextBackgroundColor.light
    // Unknown styles fall back to the default background, then to the theme's gray
    val backColor = textBackColors[style] ?: textBackColors["Default background"] ?: themeColor.commonGray6Color
    // fillMaxSize makes the swatch fill the parent Box, so it covers the bordered square drawn by
    // AttributedTextColor.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                backColor,
                RoundedCornerShape(6.dp),
            ),
    )
}

@Composable
@Preview
private fun PreviewColorPanelItemView() {
    val textColor = ColorAttributeStyle("Default", "color")
    val backgroundTextColor = ColorAttributeStyle("Default background", "background")
    // remember keeps one ColorViewModel across recompositions of the preview.
    CompositionLocalProvider(LocalColorViewModel provides remember { ColorViewModel() }) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            AttributedTextColor(
                attrStyle = textColor,
                modifier = Modifier
                    .size(44.dp),
            )
            AttributedTextColor(
                attrStyle = backgroundTextColor,
                modifier = Modifier
                    .size(44.dp),
            )
        }
    }
}
