/*
 * Renders a tappable card with an emoji row, a one-line title and a two-line subtitle, whose
 * colors, border width and scale change with isSelected. Colors come from the theme color state of
 * the ColorViewModel read from LocalColorViewModel, so the card recomposes when that theme
 * changes. Tapping the card calls onTap, while taps on the emoji row go to that row's own
 * clickable and call onClick instead. A preview supplies a ColorViewModel through a provider so
 * the card's read of that local has a value.
 */
package com.dorribex.flutter_app.ui.screens.quickadd

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorribex.flutter_app.ui.viewmodels.ColorViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel

/**
 * 页面选择卡片组件
 * 
 * 功能特性：
 * - 选中状态动画效果
 * - 自适应主题颜色
 * - 支持点击交互
 * - 展示emoji、标题、副标题
 * 
 * @param title 卡片标题
 * @param subtitle 卡片副标题
 * @param emoji 卡片emoji图标
 * @param isSelected 是否选中状态
 * @param onClick emoji 行点击回调
 * @param onTap 卡片点击回调
 */
@Composable
fun PageSelectionCard(
    title: String,
    subtitle: String,
    emoji: String,
    isSelected: Boolean,
    modifier: Modifier = Modifier,
    showChevron: Boolean = false,
    onClick: () -> Unit = {},
    onTap: () -> Unit
) {
    // collectAsState turns currentThemeColor into Compose state, so every color below updates when
    // the theme emits a new value.
    val themeColor by LocalColorViewModel.current.currentThemeColor.collectAsState()
    
    // Animates toward 1.02f on selection and back to 1f over 200 ms. For example, a 100dp-wide
    // card draws about 102dp wide when selected. scale only changes drawing, not the card's layout
    // size.
    val cardScale by animateFloatAsState(
        targetValue = if (isSelected) 1.02f else 1f,
        animationSpec = tween(200),
        label = "scaleAnimation"
    )
    
    val backgroundColor = if (isSelected) 
        themeColor.dorribexRedBG
    else 
        themeColor.commonBgZ1Color
    
    val borderColor = if (isSelected) 
        themeColor.dorribexRed
    else 
        themeColor.commonOverlayHoverColor
    
    // The thicker border is the second selection cue alongside the tinted background and the
    // scale.
    val borderWidth = if (isSelected) 2.dp else 1.dp
    
    // Remembered so the same source survives recomposition; with indication = null the card tap
    // shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }

    // Order matters here: scale comes first so the border and background grow too. clickable sits
    // before padding so the 16dp inset is also tappable. clip precedes background so the fill gets
    // rounded corners, and the border uses the same 16dp radius to match.
    Box(
        modifier = modifier
            .scale(cardScale)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onTap)
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(backgroundColor)
            .border(
                width = borderWidth,
                color = borderColor,
                shape = RoundedCornerShape(
                    topStart = 16.dp,
                    topEnd = 16.dp,
                    bottomStart = 16.dp,
                    bottomEnd = 16.dp
                )
            )
            .padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // SpaceBetween only spreads the emoji row and the text apart when the caller's modifier
        // gives the card more height than its content.
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            // Emoji 区域
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onClick() },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The fixed 32dp box keeps the row height steady whatever width the emoji glyph
                // has.
                Text(
                    text = emoji,
                    fontSize = 24.sp,
                    modifier = Modifier.size(32.dp)
                )
                // The weighted spacer takes the remaining width, pushing the chevron to the end
                // edge.
                Spacer(modifier = Modifier.weight(1f))
                // 最右侧箭头（可选显示）
                if (showChevron) {
                    // The null contentDescription marks the chevron as decorative.
                    Icon(
                        imageVector = Icons.Filled.ChevronRight,
                                contentDescription = null,
                        tint = themeColor.commonLevel3BaseColor
                    )
                }
            }
            
            Spacer(modifier = Modifier.height(4.dp))
            
            // 标题和副标题区域
            Column {
                // The title is kept to one line with an ellipsis, while the subtitle below allows
                // two.
                Text(
                    text = title,
                    color = themeColor.commonLevel1BaseColor,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Text(
                    text = subtitle,
                    color = themeColor.commonLevel2BaseColor,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }
        }
    }
}

@Preview
@Composable
private fun PageSelectionCardSelectedPreview() {
    // A fresh ColorViewModel is provided here because PageSelectionCard reads
    // LocalColorViewModel.current.
    CompositionLocalProvider(LocalColorViewModel provides ColorViewModel()) {
        PageSelectionCard(
            title = "Sample page",
            subtitle = "Sample subtitle",
            emoji = "📄",
            isSelected = true,
            onTap = {}
        )
    }
}
