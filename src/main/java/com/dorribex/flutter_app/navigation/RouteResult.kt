/*
 * Holds one constant key string for use across navigation code.
 */
package com.dorribex.flutter_app.navigation

object RouteResult {
    const val SELECT_PAGE_KEY = "selected_page"
}
