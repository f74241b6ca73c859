/*
 * Holds a user's session fields, where being logged in means only that a token is present.
 */
package com.dorribex.flutter_app.ui.viewmodels

data class UserState(
    val hasReadPolicy: Boolean = true,
    val userId: String? = null,
    val token: String? = null,
    val unreadCount: Int = 0
) {
    val isLoggedIn: Boolean get() = token != null
}
