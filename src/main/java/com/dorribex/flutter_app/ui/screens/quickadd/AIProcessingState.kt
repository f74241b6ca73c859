/*
 * Closed set of AI command states: idle, processing or completed with the command and result text,
 * or failed with a message.
 */
package com.dorribex.flutter_app.ui.screens.quickadd

import com.dorribex.models.AICommand

// AI处理状态
sealed class AIProcessingState {
    object Idle : AIProcessingState()
    data class Processing(val command: AICommand, val result: String) : AIProcessingState()
    data class Completed(val command: AICommand, val result: String) : AIProcessingState()
    data class Error(val message: String) : AIProcessingState()
}
