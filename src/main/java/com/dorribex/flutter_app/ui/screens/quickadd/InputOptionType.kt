/*
 * Lists the four kinds of input an InputOption can carry.
 */
package com.dorribex.flutter_app.ui.screens.quickadd

// 输入选项类型
enum class InputOptionType {
    RECORDING,
    CAMERA,
    PHOTO,
    PAGE
}
