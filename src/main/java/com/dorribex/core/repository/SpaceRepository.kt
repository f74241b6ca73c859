package com.dorribex.core.repository

import android.content.SharedPreferences
import androidx.core.content.edit
import com.dorribex.core.eventbus.EventBus
import com.dorribex.models.Space
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/**
 * A repository for managing the state of the active Space.
 * It serves as the single source of truth for the current space and handles persistence.
 *
 * @param eventBus To listen for external space changes.
 * @param sharedPreferences For saving and loading the last active space ID.
 */
class SpaceRepository(
    private val eventBus: EventBus,
    private val sharedPreferences: SharedPreferences
) {
    companion object {
        private const val KEY_LAST_SPACE_ID = "last_active_space_id"
    }

    // A SupervisorJob ensures that if one of the child coroutines fails, others are not cancelled.
    private val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // --- Internal State ---
    // A private MutableStateFlow that holds the current space.
    private val _currentSpace = MutableStateFlow<Space?>(null)

    // --- Public State ---
    // A public, read-only StateFlow of the current space.
    val currentSpace: StateFlow<Space?> = _currentSpace.asStateFlow()


    /**
     * Subscribing during construction means events published after the repository exists are
     * applied.
     */
    init {
        // Start listening for external space changes from other features.
        listenForExternalSpaceChanges()
    }

    /**
     * Subscribes to the EventBus to listen for new space selections.
     * When a new space is selected elsewhere in the app, this repository will update its state.
     */
    private fun listenForExternalSpaceChanges() {
        eventBus.subscribe("space/change") { eventData ->
            val newSpace = Space.fromMap(eventData)
            Timber.d("[SpaceRepo] Received space change event: ${newSpace?.id}")
            updateCurrentSpace(newSpace)
        }
    }

    /**
     * Reads the last active space ID from SharedPreferences and logs it.
     */
    private fun loadInitialSpace() {
        // Only logs the stored ID. _currentSpace is not set from it.
        val lastSpaceId = sharedPreferences.getString(KEY_LAST_SPACE_ID, null)
        if (lastSpaceId != null) {
            Timber.d("[SpaceRepo] Loaded last active space ID: $lastSpaceId")
        }
    }

    /**
     * Updates the in-memory state and persists the new space ID to SharedPreferences.
     */
    private fun updateCurrentSpace(newSpace: Space?) {
        // Update the in-memory state, which will automatically notify collectors.
        _currentSpace.value = newSpace

        // Persist the new space ID for the next app start.
        sharedPreferences.edit {
            // A null ID removes the key. edit applies the write asynchronously unless commit is
            // requested.
            putString(KEY_LAST_SPACE_ID, newSpace?.id)
        }
    }
}
