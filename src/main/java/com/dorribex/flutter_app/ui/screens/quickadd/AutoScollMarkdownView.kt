/*
 * Shows markdown text in a rounded, theme-tinted box that scrolls itself to the bottom each time
 * the text changes, so growing output stays in view. Theme colors come from the ColorViewModel
 * found through LocalColorViewModel, so callers must provide one; the preview does this with a
 * fresh instance.
 */
package com.dorribex.flutter_app.ui.screens.quickadd

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.dorribex.flutter_app.ui.viewmodels.ColorViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel

import dev.jeziellago.compose.markdowntext.MarkdownText

@Composable
fun AutoScrollingMarkdownView(
    markdownContent: String,
    modifier: Modifier = Modifier
) {
    // Scroll position is kept across recompositions, so an update scrolls on from where the view
    // already is rather than from the top.
    val scrollState = rememberScrollState()

    val colorViewModel = LocalColorViewModel.current
    // Collected as state so that a theme change recomposes the background and text colors.
    val themeColor by colorViewModel.currentThemeColor.collectAsState()

    // 内容变化时自动滚动
    LaunchedEffect(markdownContent) {
        // Keyed on the text, so every new value cancels any running scroll animation and starts
        // one toward the current maximum offset.
        scrollState.animateScrollTo(scrollState.maxValue)
    }

    // 垂直滚动容器
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(color = themeColor.commonOverlayHoverColor)
            .padding(8.dp).fillMaxSize()
            .verticalScroll(scrollState)
    ) {
        // fillMaxWidth lets the text wrap to the box width, while its height grows freely inside
        // the vertical scroll.
        MarkdownText(
            markdown = markdownContent,
            modifier = Modifier.fillMaxWidth(),
            style = TextStyle(
                color = themeColor.commonLevel1BaseColor,
            )
        )
    }
}


@Preview(showBackground = true, backgroundColor = 0xFFF7F6F7)
@Composable
fun AutoScrollingMarkdownViewPreview() {
    val colorViewModel = ColorViewModel()
    CompositionLocalProvider(
        LocalColorViewModel provides colorViewModel
    ) {
        val markdown = """
        ### 标题
        这是一些 **粗体** 和 *斜体* 文本。
        
        - 列表项 1
        - 列表项 2
        - 列表项 3
        
        | Header 1 | Header 2 | Header 3 |
        |----------|----------|----------|
        | Data A1  | Data B1  | Data C1  |
        | Data A2  | Data B2  | Data C2  |
    """.trimIndent()

        AutoScrollingMarkdownView(
            markdownContent = markdown,
            modifier = Modifier.padding(horizontal = 16.dp)
        )
    }
}
