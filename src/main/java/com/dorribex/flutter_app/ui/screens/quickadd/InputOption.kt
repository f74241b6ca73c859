package com.dorribex.flutter_app.ui.screens.quickadd

// 数据类：输入选项
data class InputOption(
    val type: InputOptionType,
    val emoji: String,
    val title: String,
    val description: String
)
