/*
 * Abstracts navigation by route string; ComposeNavController implements it over a
 * NavHostController.
 */
package com.dorribex.flutter_app.navigation

interface NavigationHandler {
    fun navigateTo(route: String)
    fun navigateBack()
    fun canGoBack(): Boolean
}
