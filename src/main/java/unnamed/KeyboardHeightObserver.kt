/*
 * Reports the on-screen keyboard height, in Dp, to a callback by installing a window-insets
 * listener on the composable's host view. The listener reads the IME bottom inset and calls the
 * callback only when that pixel value changes. The effect removes the listener when the view
 * changes or the composition ends.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

@Composable
fun KeyboardHeightObserver(onKeyboardHeightChanged: (Dp) -> Unit) {
    val view = LocalView.current
    val density = LocalDensity.current

    // Starts at 0 px, so an initial hidden keyboard (inset 0) is not reported; a change such as 0
    // to 840 px triggers the callback.
    var previousHeight by remember { mutableIntStateOf(0) }

    DisposableEffect(view) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            if (imeHeight != previousHeight) {
                previousHeight = imeHeight
                onKeyboardHeightChanged(with(density) { imeHeight.toDp() })
            }
            insets
        }

        onDispose {
            // Passing null detaches the listener so the callback is no longer invoked after
            // disposal.
            ViewCompat.setOnApplyWindowInsetsListener(view, null)
        }
    }
}
