/*
 * Three-state loading status, where only Loading carries a progress value.
 */
package unnamed

sealed class LoadingState {
    data object Initializing : LoadingState()
    data class Loading(val progress: Float) : LoadingState()
    data object Finished : LoadingState()
}
