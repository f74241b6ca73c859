/*
 * Gives each screen a fixed route string for navigation; ComposeNavController compares the current
 * destination against the Home and DorribexDoc strings.
 */
package com.dorribex.flutter_app.navigation

// 路由定义
sealed class Route(val route: String) {
    data object Home : Route("home")
    data object Nav : Route("nav")
    data object DorribexDoc : Route("dorribexDoc")
    data object WebPreview : Route("webPreview")
    data object QuickAdd : Route("quick-add")
    data object Env : Route("env")
    data object Splash : Route("splash")
}
