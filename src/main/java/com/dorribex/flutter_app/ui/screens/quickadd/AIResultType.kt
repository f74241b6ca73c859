/*
 * The two content kinds an AI result can come from.
 */
package com.dorribex.flutter_app.ui.screens.quickadd

enum class AIResultType {
    AUDIO, PHOTO
}
