/*
 * Backs a page picker that shows a workspace's top pages, replaces them with fuzzy-search results
 * as the user types, and hands the chosen page back to the previous screen. Typed text goes into
 * the UI state at once and into a separate query flow. The collector started in init debounces
 * that flow and then either reloads the top pages or runs a search. Selecting a page serializes it
 * to JSON, stores it in preferences and in the previous back-stack entry, then navigates back.
 */
package com.dorribex.flutter_app.ui.viewmodels

import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorribex.core.repository.SpaceRepository
import com.dorribex.core.repository.DorribexHttpRepository
import com.dorribex.flutter_app.navigation.ComposeNavController
import com.dorribex.models.WSPage
import com.dorribex.models.req.FuzzySearchBody
import com.dorribex.models.resp.toWSPage
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

class SelectPageViewModel(
    val spaceRepository: SpaceRepository,
    val composeNavController: ComposeNavController,
    val dorribexHttpRepository: DorribexHttpRepository,
    private val sharedPreferences: SharedPreferences
) : ViewModel() {

    private val _uiState = MutableStateFlow(SelectPageUiState())
    val uiState: StateFlow<SelectPageUiState> = _uiState.asStateFlow()

    /**
     * The workspace id is read once when the view model is built, so a later change of current
     * space does not affect requests.
     */
    private val workspaceId = spaceRepository.currentSpace.value?.id ?: ""

    private val searchQuery = MutableStateFlow("")

    /**
     * Because the query flow starts as an empty string, the collector also receives it after the
     * 500 ms wait and calls loadTopPages a second time.
     */
    init {
        loadTopPages()
        debounceQuery()
    }

    @OptIn(FlowPreview::class)
    fun debounceQuery() {
        viewModelScope.launch {
            searchQuery
                .debounce(500)
                .distinctUntilChanged()
                .collect { query ->
                    if (query.isBlank()) {
                        loadTopPages()
                    } else {
                        performSearch(query)
                    }
                }
        }
    }

    fun onSearchTextChanged(query: String) {
        // The text field state updates right away, while the request waits on the debounced flow.
        _uiState.update { it.copy(searchText = query) }
        searchQuery.value = query
    }

    fun clearSearchText() {
        onSearchTextChanged("")
    }

    fun onSelectedPage(page: WSPage) {
        val data = Json.encodeToString(WSPage.serializer(), page)
        sharedPreferences.edit {
            putString("ai_page_select", data)
        }
        // If there is no previous entry, only the preference write and the back navigation happen.
        composeNavController.getPreviousBackStackEntry()?.savedStateHandle?.set("selected_page", data)
        composeNavController.navigateBack()
    }

    private fun loadTopPages() {
        viewModelScope.launch {
            try {
                val response = dorribexHttpRepository.getTopPages(workspaceId)
                _uiState.update {
                    it.copy(pages = response.topPages)
                }
            } catch (e: Exception) {
                // On failure the previous page list stays shown.
                e.printStackTrace()
            }
        }
    }

    private fun performSearch(query: String) {
        _uiState.update { it.copy(isSearching = true) }
        viewModelScope.launch {
            try {
                val response = dorribexHttpRepository.fuzzySearchPage(
                    FuzzySearchBody(query, workspaceId)
                )

                _uiState.update {
                    it.copy(
                        pages = response.result.items.map { page ->
                            page.toWSPage()
                        }
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // The finally block clears the searching flag whether the request succeeds or
                // throws.
                _uiState.update { it.copy(isSearching = false) }
            }
        }
    }
}
