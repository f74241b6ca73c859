/*
 * Holds the form state for creating or editing one AICommand and hands the result to
 * CustomCommandViewModel. setEditingCommand picks the mode: it stores the given command, or null
 * for a new one, and then fills or clears the title, prompt and emoji flows. The on-change
 * handlers overwrite those flows from the UI, and canSave recomputes whenever title or prompt
 * changes. saveCommand reads the current values, trims them, and in viewModelScope calls either
 * addCustomCommand or updateCustomCommand. It runs the caller's callback only when the returned
 * Result succeeds.
 */
package com.dorribex.flutter_app.ui.screens.quickadd

import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorribex.flutter_app.ui.viewmodels.CustomCommandViewModel
import com.dorribex.models.AICommand
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import timber.log.Timber

class EditViewModel(
    private val customCommandViewModel: CustomCommandViewModel
) : ViewModel() {

    /**
     * Null means a new command is being made; isEditMode and saveCommand use it to choose between
     * the add and update paths.
     */
    private val _editingCommand = MutableStateFlow<AICommand?>(null)

    // 用户输入的状态
    private val _title = MutableStateFlow(TextFieldValue(""))
    val title = _title.asStateFlow()

    private val _prompt = MutableStateFlow(TextFieldValue(""))
    val prompt = _prompt.asStateFlow()

    // 表情的状态，默认为"🤖"
    private val _selectedEmoji = MutableStateFlow("🤖")
    val selectedEmoji = _selectedEmoji.asStateFlow()
    private val TAG = "EditViewModel"

    // 可选的表情
    val emojiOptions = listOf("🤖", "✨", "💡", "🎯", "🔥", "⚡", "🚀", "💫", "🎨", "📝", "🔍", "💬")

    // 标题和提示词都不为空时才可保存
    val canSave = combine(_title, _prompt) { title, prompt ->
        title.text.isNotBlank() && prompt.text.isNotBlank()
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)


    // 设置要编辑的指令；为 null 时表示新增
    fun setEditingCommand(command: AICommand?) {
        _editingCommand.value = command
        if (command != null) {
            // 编辑模式：用现有指令数据填充输入框
            _title.value = TextFieldValue(command.title)
            // A null prompt becomes empty text, so canSave stays false until the user types a
            // prompt.
            _prompt.value = TextFieldValue(command.prompt ?: "")
            _selectedEmoji.value = command.emoji
        } else {
            // 新增模式：清空输入框
            _title.value = TextFieldValue("")
            _prompt.value = TextFieldValue("")
            _selectedEmoji.value = emojiOptions.first()
        }
    }

    fun onTitleChange(newTitle: TextFieldValue) { _title.value = newTitle }
    fun onPromptChange(newPrompt: TextFieldValue) { _prompt.value = newPrompt }
    fun onEmojiSelected(emoji: String) { _selectedEmoji.value = emoji }


    // 判断是否为编辑模式
    fun isEditMode(): Boolean = _editingCommand.value != null


    // 保存指令（调用 CustomCommandViewModel 的方法）
    fun saveCommand(
        onSuccess: () -> Unit
    ) {
        val currentTitle = _title.value.text.trim()
        val currentPrompt = _prompt.value.text.trim()
        val currentEmoji = _selectedEmoji.value // 获取表情状态

        // This check uses the trimmed text, while canSave checks the raw text with isNotBlank.
        // Both reject whitespace-only input such as "  ", so in that case the save returns without
        // doing anything.
        if (currentTitle.isBlank() || currentPrompt.isBlank()) return

        // 准备要保存的指令数据
        val commandToSave = _editingCommand.value?.copy(
            title = currentTitle,
            prompt = currentPrompt,
            emoji = currentEmoji // 应用用户选择的表情
        ) ?: AICommand(
            // 新建指令：只传入 UI 层需要填充的字段
            title = currentTitle,
            prompt = currentPrompt,
            emoji = currentEmoji, // 新建指令使用状态中的选定值
            isCustom = true
        )

        viewModelScope.launch {
            // On the add path only the three values are passed, and commandToSave is used there
            // just for the log line.
            val result = if (!isEditMode()) {
                val addResult = customCommandViewModel.addCustomCommand(currentTitle, currentPrompt, currentEmoji)
                println("➕ Adding command: ${commandToSave.title}")
                addResult
            } else {
                // The update path passes the copied command, which keeps the original's other
                // fields, together with the new values.
                val updateResult = customCommandViewModel.updateCustomCommand(commandToSave, currentTitle, currentPrompt, currentEmoji)
                println("🔧 Updating command: ${commandToSave.title}")
                updateResult
            }
            // The caller's onSuccess runs only when the Result succeeds; on failure the error is
            // logged and the callback is skipped.
            result.fold(
                onSuccess = {
                    onSuccess()
                },
                onFailure = { error ->
                    // 打印错误，但 UI 不会改变
                    Timber.e(error, "保存指令失败！错误为")
                }
            )

        }


    }
}
