/*
 * Shows the Flutter view at route "/nav" full-screen over the current theme's background color,
 * and while composed logs resume and pause events of the hosting lifecycle.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.dorribex.flutter_app.ui.components.flutter.FlutterView
import com.dorribex.flutter_app.ui.viewmodels.LocalAppViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import timber.log.Timber

@Composable
fun NavScreen() {
    val colorViewModel = LocalColorViewModel.current
    // Collected as state, so a theme color change recomposes the screen and repaints the
    // background.
    val currentThemeColor by colorViewModel.currentThemeColor.collectAsState()
    val appViewModel = LocalAppViewModel.current

    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on the lifecycle owner: if it changes, the old observer is removed in onDispose and a
    // new one is added to the new owner.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    println("NavScreen ON_RESUME")
                }
                Lifecycle.Event.ON_PAUSE -> {
                    println("NavScreen ON_PAUSE")
                }
                else -> { /* no-op */ }
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)

        // Removing the observer here stops the lifecycle from holding this composable's observer
        // after it leaves composition.
        onDispose {
            Timber.d("Disposing FlutterView, performing detachment.")
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }


    FlutterView(
        modifier = Modifier
            .background(currentThemeColor.commonBgColor)
            .fillMaxSize(),
        route = "/nav"
    )
}
