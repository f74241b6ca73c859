/*
 * Drives a screen that runs an AI command on an uploaded file and then imports the streamed result
 * into a page. The AI flow goes through `performCommandExecution` and `doCommandExecution`, which
 * check the space quota, upload the file and collect the SSE stream into `aiState`.
 * `doCompleteOperation` must come after that run, because it needs the `uploadedOSSInfo` saved by
 * `ensureFileUploaded` and a `Completed` state. The page-target choice (new page or a chosen page)
 * is kept in two StateFlows that are restored from SharedPreferences at construction.
 */
package com.dorribex.flutter_app.ui.screens.quickadd.viewmodel

import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorribex.core.repository.AISseRepository
import com.dorribex.core.repository.SSEResult
import com.dorribex.core.repository.SpaceRepository
import com.dorribex.core.repository.DorribexHttpRepository
import com.dorribex.flutter_app.navigation.ComposeNavController
import com.dorribex.flutter_app.ui.screens.quickadd.AIProcessingState
import com.dorribex.flutter_app.ui.screens.quickadd.AIResultBaseViewConfiguration
import com.dorribex.flutter_app.ui.viewmodels.AppNavigator
import com.dorribex.models.AICommand
import com.dorribex.models.WSPage
import com.dorribex.models.DorribexOSS
import com.dorribex.models.req.AIStreamReqBody
import com.dorribex.models.req.MobileAIBlockImport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.koin.core.component.KoinComponent
import timber.log.Timber

class AIResultViewModel(
    val appNavigator: AppNavigator,
    val composeNavController: ComposeNavController,
    val dorribexRepository: DorribexHttpRepository,
    val spaceRepository: SpaceRepository,
    val aiSseRepository: AISseRepository,
    val sharedPreferences: SharedPreferences
) : ViewModel(), KoinComponent {

    /**
     * Moves through Idle, Processing, Completed or Error; every change goes through `setAIState`.
     */
    private val _aiState = MutableStateFlow<AIProcessingState>(AIProcessingState.Idle)
    val aiState: StateFlow<AIProcessingState> = _aiState.asStateFlow()
    private val _selectedCommand = MutableStateFlow<AICommand?>(null)
    /**
     * The `CURRENT_PAGE` start value is replaced in init, which falls back to `NEW_PAGE` when
     * nothing is stored.
     */
    private val _pageSelectionOption = MutableStateFlow(PageSelectionOption.CURRENT_PAGE)
    val pageSelectionOption: StateFlow<PageSelectionOption> = _pageSelectionOption.asStateFlow()
    private val _selectPage = MutableStateFlow<WSPage?>(null)
    val selectPage: StateFlow<WSPage?> = _selectPage.asStateFlow()
    val selectedCommand: StateFlow<AICommand?> = _selectedCommand.asStateFlow()


    init { // 从 SharedPreferences 读取保存的选项
        val optionName = sharedPreferences.getString("ai_page_selection_option", PageSelectionOption.NEW_PAGE.name)
        // `valueOf` needs the stored text to match an enum constant name exactly.
        _pageSelectionOption.value = PageSelectionOption.valueOf(optionName ?: PageSelectionOption.NEW_PAGE.name)

        // 获取JSON字符串
        val jsonString = sharedPreferences.getString("ai_page_select", null)
        // A page that fails to decode is dropped from preferences, so the next start does not hit
        // the same bad JSON.
        if (!jsonString.isNullOrBlank()) {
            try {
                val json = Json
                val page = json.decodeFromString(WSPage.serializer(), jsonString)
                _selectPage.value = page
            } catch (e: SerializationException) {
                e.printStackTrace()
                sharedPreferences.edit { remove("ai_page_select") }
            }
        }
    }

    fun setPageSelectionOption(option: PageSelectionOption) {
        // The flow changes at once for the UI; the write to preferences runs later on the IO
        // dispatcher.
        _pageSelectionOption.value = option
        // 保存到 SharedPreferences
        viewModelScope.launch(Dispatchers.IO) {
            sharedPreferences.edit {
                putString("ai_page_selection_option", option.name)
            }
        }
    }

    fun navigateSelectedPageScreen() {
        // When no page is selected, the string template puts the text "null" into the route.
        val selectedPageId = _selectPage.value?.pageId
        // 导航到页面选择屏幕
        composeNavController.navigateTo("page/select?id=${selectedPageId}")
    }

    fun performCommandExecution(config: AIResultBaseViewConfiguration<*>){
        // Runs in `viewModelScope`, so leaving the screen cancels the work; all results show up
        // only through `aiState`.
        viewModelScope.launch { doCommandExecution(config) }
    }

    /**
     * Set by `ensureFileUploaded` and read by `doCompleteOperation`; it stays null until an upload
     * succeeds.
     */
    var uploadedOSSInfo: DorribexOSS? = null

    /**
     * 执行命令功能
     */
    suspend fun doCommandExecution(config: AIResultBaseViewConfiguration<*>) {
        // Uses the command set earlier through `setSelectedCommand`.
        val command = selectedCommand.value
        if (command == null) {
            setAIState(AIProcessingState.Error("No command selected"))
            return
        }
        val currentSpace = spaceRepository.currentSpace.value
        // With no current space, an empty id goes to the usage check and the request.
        val spaceId = currentSpace?.id ?: ""
        try {
            // 验证内容是否有效
            val (isValid, errorMsg) = config.checkContentValid(command)
            if (!isValid) {
                setAIState(AIProcessingState.Error(errorMsg))
                return
            }
            // Shows a Processing state with empty text before the network steps, so the UI reacts
            // at once.
            setAIState(AIProcessingState.Processing(command, ""))
            withContext(Dispatchers.IO) {
                // 检查空间AI使用量限制，有些接口这一步没必要
                if (!listOf(AICommand.audioSaveOnly.id, AICommand.photoSaveOnly.id).contains(command.id)) {
                    // The two save-only commands skip this quota check; every other command needs
                    // it to pass before the upload.
                    val spaceAIUsageChecker = dorribexRepository.getSpaceAIUsage(spaceId)
                    if (spaceAIUsageChecker.isError()) {
                        val errorMsg = when (spaceAIUsageChecker.errorCode) {
                            // Both codes map to the usage-limit message; any other error uses the
                            // server message or a fallback.
                            2003, 2004 -> "当前空间AI使用次数已达上限, 请升级空间或联系管理员"
                            else -> spaceAIUsageChecker.message ?: "检查使用额度失败"
                        }
                        setAIState(AIProcessingState.Error(errorMsg))
                        // This only leaves the IO block, but no code follows it, so the whole run
                        // ends here in the Error state.
                        return@withContext
                    }
                }
                // 确保文件已上传
                val uploadedFile = ensureFileUploaded(config)
                    ?: return@withContext // 上传失败会已经设置 AIProcessingState = Error 了
                // 创建请求体
                val req = AIStreamReqBody(
                    taskId = uploadedFile.taskId,
                    command = if (command.isCustom) "custom" else command.rawValue,
                    oss = uploadedFile,
                    prompt = command.prompt ?: "",
                    spaceId = spaceId
                )
                // 使用 AISseRepository 处理 SSE 流
                var accumulatedResult = ""

                // 获取 SSE 流
                val flow = aiSseRepository.streamAIProcessing(
                    config.aiResultType,
                    req
                )

                // 收集流结果
                flow.collect { sseResult ->
                    when (sseResult) {
                        is SSEResult.Start -> {
                            // 开始处理
                            setAIState(AIProcessingState.Processing(command, ""))
                        }

                        is SSEResult.Processing -> {
                            // 处理中，累积结果
                            accumulatedResult += sseResult.msg
                            // Each chunk is added to the text so far, so chunks "Hel" then "lo"
                            // show "Hel" and then "Hello".
                            setAIState(AIProcessingState.Processing(command, accumulatedResult))
                        }

                        is SSEResult.End -> {
                            // 完成处理
                            setAIState(AIProcessingState.Completed(command, accumulatedResult))

                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, including one thrown while collecting the stream, becomes an Error
            // state, whatever the last Processing text was.
            setAIState(AIProcessingState.Error(e.localizedMessage ?: "发生未知错误"))
        }
    }

    /**
     * 上传文件并记录上传结果
     * @return 上传成功的文件信息，失败返回 null
     */
    suspend fun ensureFileUploaded(config: AIResultBaseViewConfiguration<*>): DorribexOSS? {
        val uploadResult = config.uploadFile()
        // A failed upload sets the Error state here, so callers only check for null.
        if (uploadResult.isFailure) {
            val e = uploadResult.exceptionOrNull()
            Timber.e(e, "文件上传失败")
            setAIState(AIProcessingState.Error("文件上传失败: ${e?.localizedMessage}"))
            return null
        }
        // Saved for the later import step as well as returned.
        uploadedOSSInfo = uploadResult.getOrNull()
        return uploadedOSSInfo
    }


    fun setAIState(state: AIProcessingState) {
        _aiState.value = state
    }

    fun setSelectedCommand(command: AICommand?) {
        _selectedCommand.value = command
    }

    /**
     * Takes a page as JSON, for example passed back from the page-select screen, and switches the
     * target to that page.
     */
    fun setLastSelectPage(value: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val json = Json
                // Decoding runs on the IO dispatcher; the flows are updated from that coroutine.
                val whatPage = json.decodeFromString<WSPage>(value)
                _pageSelectionOption.value = PageSelectionOption.CURRENT_PAGE
                // This method writes neither value to SharedPreferences.
                _selectPage.value = whatPage
            } catch (e: SerializationException) {
                // A bad string is only logged; the current option and page stay as they were.
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 完成操作，将AI处理的结果导入到页面中
     */
    suspend fun doCompleteOperation(onDone: () -> Unit = {}): Boolean {
        // pageId stays null for `NEW_PAGE` or when no page is chosen; for `CURRENT_PAGE` with a
        // selected page `p1` it becomes `p1`.
        val pageId = if (pageSelectionOption.value == PageSelectionOption.NEW_PAGE) null
            else if (selectPage.value?.pageId == null) null
            else selectPage.value?.pageId

        // These guards return false without changing `aiState`, so the caller gets no error
        // message for them.
        val uploadedFile = uploadedOSSInfo ?: return false
        val currentSpace = spaceRepository.currentSpace.value ?: return false
        val spaceId = currentSpace.id?:return false
        // Without a finished AI run there is no content to import, so the import is not attempted.
        if (aiState.value !is AIProcessingState.Completed) return false
        val content = (aiState.value as AIProcessingState.Completed).result
        val mobileAIBlockImport = MobileAIBlockImport(
            oss = uploadedFile,
            pageId = pageId,
            spaceId = spaceId,
            content = content
        )

        // A refused import (or a failed request) ends in the Error state the screen shows.
        val response = try {
            dorribexRepository.mobileAIBlockImport(mobileAIBlockImport)
        } catch (e: Exception) {
            setAIState(AIProcessingState.Error(e.localizedMessage ?: "发生未知错误"))
            return false
        }
        // Runs only after the import call returns, before navigation; if the import fails, it is
        // not called.
        onDone()
        // Navigation uses the page and block ids that the server returns, not the local pageId.
        val toPageId = response.pageId
        val toBlockId = response.blockId
        appNavigator.navigateToWebPage(toPageId, toBlockId)
        return true
    }
}
