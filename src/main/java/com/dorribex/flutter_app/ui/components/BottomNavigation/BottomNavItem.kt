package com.dorribex.flutter_app.ui.components.BottomNavigation

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * 底部导航栏项目数据类
 */
data class BottomNavItem(
    val title: String,
    val icon: ImageVector
)
