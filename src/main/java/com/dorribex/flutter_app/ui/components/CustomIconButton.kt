/*
 * Draws a tappable icon as two nested centered boxes: an outer box of buttonSize that takes the
 * click and shows the ripple, and an inner circle of circleSize filled with backgroundColor that
 * holds the tinted icon.
 */
package com.dorribex.flutter_app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The iconSize default is computed from circleSize, so circleSize must stay declared before it;
 * 32.dp gives a 22.4.dp icon. Because the inner box uses size rather than requiredSize, a
 * circleSize larger than buttonSize is clamped to the outer box.
 */
@Composable
fun CustomIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    imageVector: ImageVector,
    contentDescription: String,
    circleSize: Dp,           // 内层圆形背景的大小
    iconSize: Dp = circleSize * 0.7f, // 图标的大小，独立于圆形大小。默认为圆形大小的70%
    backgroundColor: Color,
    iconColor: Color,
    buttonSize: Dp = 40.dp  // 外部可点击区域的尺寸
) {
    // The ripple radius is half of circleSize, so a 32.dp circle gets a 16.dp ripple even inside a
    // 40.dp touch area. Remembering the interaction source keeps the same instance across
    // recompositions.
    Box(
        modifier = modifier
            .size(buttonSize) // 外部盒子的大小，决定了可交互区域的物理大小
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(
                    bounded = false, // 水波纹不限制在圆形内，可以略微超出
                    radius = circleSize / 2 // 水波纹半径为圆形背景的半径
                ),
                onClick = onClick
            ),
        contentAlignment = Alignment.Center // 将内层背景圆居中
    ) {
        // 内部圆形背景层
        Box(
            modifier = Modifier
                .size(circleSize) // 应用圆形背景的大小
                .clip(CircleShape)
                .background(color = backgroundColor),
            contentAlignment = Alignment.Center // 将 Icon 居中到圆形内部
        ) {
            // 使用独立的 iconSize 来设置图标尺寸
            Icon(
                imageVector = imageVector,
                contentDescription = contentDescription,
                modifier = Modifier.size(iconSize), // 应用 iconSize
                tint = iconColor
            )
        }
    }
}
