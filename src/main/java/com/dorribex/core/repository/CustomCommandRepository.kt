package com.dorribex.core.repository

import com.dorribex.models.AICommand
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Repository for managing user-created custom AI commands in memory.
 */
class CustomCommandRepository {

    private val _customCommands = MutableStateFlow<List<AICommand>>(emptyList())
    val customCommands: StateFlow<List<AICommand>> = _customCommands.asStateFlow()

    /**
     * Replaces the entire list of custom commands.
     */
    fun setCustomCommands(commands: List<AICommand>) {
        _customCommands.value = commands
    }
    /**
     * Adds a new custom command to the list.
     */
    fun addCustomCommand(command: AICommand) {
        // update retries on concurrent changes, so two simultaneous adds both land. IDs are not
        // checked, so a duplicate id adds a second entry.
        _customCommands.update { currentList ->
            currentList + command
        }
    }

    /**
     * Retrieves a single custom command by its unique ID.
     */
    fun getCustomCommandById(id: String): AICommand? {
        // Returns the first match when IDs repeat, and null when none matches.
        return _customCommands.value.find { it.id == id }
    }

    /**
     * Deletes a custom command from the list by its ID.
     */
    fun deleteCustomCommand(commandId: String) {
        // Removes every entry with this id. An unknown id leaves the list as it was.
        _customCommands.update { currentList ->
            currentList.filterNot { it.id == commandId }
        }
    }
    /**
     * Updates an existing command in the list.
     */
    fun updateCustomCommand(commandToUpdate: AICommand) {
        // An unknown id changes nothing. Every entry with a matching id is replaced, and order is
        // kept.
        _customCommands.update { currentList ->
            currentList.map {
                if (it.id == commandToUpdate.id) {
                    commandToUpdate
                } else {
                    it
                }
            }
        }
    }
}
