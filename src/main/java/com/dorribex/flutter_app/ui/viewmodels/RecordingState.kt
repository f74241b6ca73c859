/*
 * Defines the four states a recording can be in; it holds no data or behaviour.
 */
package com.dorribex.flutter_app.ui.viewmodels

enum class RecordingState {
    IDLE, RECORDING, PAUSED, FINISHED
}
