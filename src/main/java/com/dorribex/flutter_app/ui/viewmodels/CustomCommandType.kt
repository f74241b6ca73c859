/*
 * Kinds of custom command: audio, photo, link, or all of them.
 */
package com.dorribex.flutter_app.ui.viewmodels

/**
 * 自定义命令类型枚举
 */
enum class CustomCommandType {
    AUDIO, PHOTO, LINK, ALL
}
