/*
 * Renders a full-screen Flutter view for the given share route, with its background taken from the
 * current theme color; collecting the view model's flow as state recomposes the view whenever that
 * color changes.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.dorribex.flutter_app.ui.components.flutter.FlutterView
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel

/**
 * 分享屏幕
 * @param route 分享页面路由
 */
@Composable
fun ShareScreen(route: String) {
    val colorViewModel = LocalColorViewModel.current
    // 观察颜色主题
    val color by colorViewModel.currentThemeColor.collectAsState()
    FlutterView(
        Modifier
            .background(color.commonBgColor)
            .fillMaxSize(),
        route
    )
}
