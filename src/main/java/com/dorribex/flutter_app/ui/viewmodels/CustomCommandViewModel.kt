package com.dorribex.flutter_app.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorribex.core.repository.CustomCommandRepository
import com.dorribex.core.repository.DorribexHttpRepository
import com.dorribex.models.AICommand
import com.dorribex.models.toAICommand
import com.dorribex.models.req.InstructionForm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow

/**
 * ViewModel responsible for managing custom commands.
 */
class CustomCommandViewModel(
    private val dorribexHttpRepository: DorribexHttpRepository,
    private val customCommandRepository: CustomCommandRepository
) : ViewModel() {
    
    /**
     * Exposes the repository's flow directly, so every list change made through the repository
     * reaches observers without a copy held here.
     */
    val customCommands: StateFlow<List<AICommand>> = customCommandRepository.customCommands
    
    init {
        // Load custom commands from server API
        loadCustomCommands()
    }
    
    /**
     * Add a new custom command
     */
    suspend fun addCustomCommand(title: String, prompt: String, emoji: String = "🤖"): Result<Unit> {
        // 1. Create the form object
        val form = InstructionForm(
            id = null, // No id yet for a new item
            emoji = emoji,
            title = title,
            prompt = prompt
        )
        // The local repository is changed only after the server call returns. A failed request
        // leaves the local list as it was, and the error is handed back as Result.failure instead
        // of thrown.
        return try {
            // 2. Save it on the server
            val newInstructionDto = dorribexHttpRepository.createInstruction(form)
            // 3. Convert the DTO returned from the server to an AICommand object
            val newCommand = newInstructionDto.toAICommand()
            // 4. Add to local repository
            customCommandRepository.addCustomCommand(newCommand)
            Result.success(Unit)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }
    
    /**
     * Delete a custom command
     */
    suspend fun deleteCustomCommand(command: AICommand): Result<Unit> {
        return try {
            // The server delete runs first. If it throws, the local item stays in place.
            dorribexHttpRepository.deleteInstruction(command.id)
            // After a successful server deletion, remove from local repository
            customCommandRepository.deleteCustomCommand(command.id)
            Result.success(Unit)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }
    
    /**
     * Update a custom command
     */
    suspend fun updateCustomCommand(command: AICommand, title: String, prompt: String, emoji: String = "🤖"): Result<Unit> {
        val newTitle = title
        val newPrompt = prompt
        val newEmoji = emoji

        val instructionForm = InstructionForm(
            id = command.id, // existing id
            emoji = newEmoji,
            title = newTitle,
            prompt = newPrompt
        )

        return try {
            // The network call runs on the IO dispatcher. The repository update below runs back on
            // the caller's context.
            val updatedInstructionDto = withContext(Dispatchers.IO) {
                dorribexHttpRepository.updateInstruction(instructionForm)
            }
            // The server's returned copy is stored instead of the form values, so local state
            // matches what the server saved.
            val updatedCommand = updatedInstructionDto.toAICommand()
            customCommandRepository.updateCustomCommand(updatedCommand)
            Result.success(Unit)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }
    
    /**
     * Get a custom command by ID
     */
    fun getCustomCommandById(id: String): AICommand? = customCommandRepository.getCustomCommandById(id)
    
    /**
     * Refresh server data
     */
    fun refreshCustomCommands() {
        // Reload from server API
        viewModelScope.launch {
            try {
                val response = dorribexHttpRepository.getInstructions()
                val commands = response.map { it.toAICommand() }
                // Replaces the whole local list. On failure the previous list is kept and the
                // error is only logged.
                customCommandRepository.setCustomCommands(commands)
                println("Refreshed custom commands from server.")
            } catch (e: Exception) {
                println("Failed to refresh custom commands from server: ${e.message}")
            }
        }
    }
    
    /**
     * Load custom commands from server API
     */
    private fun loadCustomCommands() {
        // Runs once from init, so the list starts filling as soon as the ViewModel is created.
        viewModelScope.launch {
            try {
                val response = dorribexHttpRepository.getInstructions()
                val commands = response.map { it.toAICommand() }
                customCommandRepository.setCustomCommands(commands)
                println("Loaded custom commands from server.")
            } catch (e: Exception) {
                println("Failed to load custom commands from server: ${e.message}")
            }
        }
    }
}
