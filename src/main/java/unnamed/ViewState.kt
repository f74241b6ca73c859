/*
 * Two fixed view states, agreement and exit guide, as singleton objects.
 */
package unnamed

sealed class ViewState {
    object Agreement : ViewState()
    object ExitGuide : ViewState()
}
