/*
 * Groups the page list, the current search text and a searching flag into one value.
 */
package com.dorribex.flutter_app.ui.viewmodels

import com.dorribex.models.WSPage

data class SelectPageUiState(
    val pages: List<WSPage> = emptyList(),
    val searchText: String = "",
    val isSearching: Boolean = false
)
