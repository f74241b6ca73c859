/*
 * Lists the two page choices: create a new page or use the current one.
 */
package com.dorribex.flutter_app.ui.screens.quickadd.viewmodel

/**
 * 页面选项枚举
 */
enum class PageSelectionOption {
    NEW_PAGE,     // 新建页面
    CURRENT_PAGE  // 当前页面
}
