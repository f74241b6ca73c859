/*
 * Gives composables a remembered WebViewNavigator bound to a coroutine scope, by default the
 * composition's own.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.CoroutineScope

@Composable
public fun rememberWebViewNavigator(
    scope: CoroutineScope = rememberCoroutineScope(),
): WebViewNavigator = remember(scope) {
    // A new navigator is built only when scope changes; otherwise recompositions reuse this one.
    WebViewNavigator(scope)
}
