/*
 * Contract for opening a web page by its id, optionally at a specific block.
 */
package com.dorribex.flutter_app.ui.viewmodels

interface AppNavigator {
    suspend fun navigateToWebPage(pageId: String, blockId: String? = null)
}
