/*
 * Drives the quick-add flow under Robolectric: recording with pause, resume and the hour cap,
 * running an AI command on the recorded file, importing the result into a picked page, the usage
 * limit, the processing views, custom commands and the page picker. Every test first calls
 * startConsented. Most tests fetch their view models from Koin's global container, so they share
 * whatever instances that container holds for the app started in the test. Tests that need a space
 * publish a space change and wait for SpaceRepository to report it, because the AI configuration
 * and page imports read the current space. Effects on the server side are checked against the test
 * server's pages, usage counts and instructions.
 */
package com.dorribex.flutter_app

import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import java.io.File
import com.dorribex.AppTest
import com.dorribex.core.eventbus.EventBus
import com.dorribex.core.repository.DorribexHttpRepository
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.text.input.TextFieldValue
import com.dorribex.flutter_app.ui.screens.quickadd.AICompleteView
import com.dorribex.flutter_app.ui.screens.quickadd.AIProcessingView
import com.dorribex.flutter_app.ui.screens.quickadd.AIProcessingState
import com.dorribex.flutter_app.ui.screens.quickadd.EditViewModel
import com.dorribex.flutter_app.ui.screens.quickadd.RecordingResultConfiguration
import com.dorribex.flutter_app.ui.screens.quickadd.viewmodel.AIResultViewModel
import com.dorribex.flutter_app.ui.screens.quickadd.viewmodel.PageSelectionOption
import com.dorribex.flutter_app.ui.viewmodels.CustomCommandViewModel
import com.dorribex.flutter_app.ui.viewmodels.FeaturesViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import com.dorribex.flutter_app.ui.viewmodels.RecordingState
import com.dorribex.flutter_app.ui.viewmodels.RecordingViewModel
import com.dorribex.flutter_app.ui.viewmodels.SelectPageViewModel
import com.dorribex.flutter_app.ui.viewmodels.formatTimeSeconds
import com.dorribex.clickText
import com.dorribex.idle
import com.dorribex.visibleTexts
import com.dorribex.idleUntil
import com.dorribex.models.AICommand
import com.dorribex.models.WSPage
import com.dorribex.startConsented
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class QuickAddFlowTest : AppTest() {
    /**
     * This is a getter, so each use fetches the container that is currently started rather than
     * one captured when the test object was built.
     */
    private val koin get() = GlobalContext.get()

    /**
     * Publishes the same space/change event the app listens for, as a non-visitor on a free space.
     * It then blocks until SpaceRepository's currentSpace carries the id; without the wait, later
     * reads of currentSpace could still see the previous space.
     */
    private fun enterSpace(id: String) = runBlocking {
        koin.get<EventBus>().publish("space/change", mapOf("id" to id, "isVisitor" to false, "isFree" to true))
        idleUntil { koin.get<com.dorribex.core.repository.SpaceRepository>().currentSpace.value?.id == id }
    }

    @Test
    fun recordingPausesResumesAndStopsItselfAtSixtyMinutes() {
        startConsented()
        val recorder = koin.get<RecordingViewModel>()
        recorder.startRecording()
        assertEquals(RecordingState.RECORDING, recorder.recordingState.value)
        // The clock runs for 2 s, then 10 s while paused, then 3 s. The expected 5 s (2 + 3) shows
        // that paused time is not counted.
        idle(2_000)
        recorder.pauseRecording()
        idle(10_000)
        recorder.resumeRecording()
        idle(3_000)
        recorder.stopRecording()
        assertEquals(RecordingState.FINISHED, recorder.recordingState.value)
        assertEquals(5L, recorder.elapsedTimeSec.value)

        // reset is needed first because the recorder is still in FINISHED from the run above.
        recorder.reset()
        recorder.startRecording()
        // The test idles one second past sixty minutes, so it can see that the recorder stopped on
        // its own at the cap and counted no further.
        idle(3_601_000)
        assertEquals(RecordingState.FINISHED, recorder.recordingState.value)
        assertEquals(RecordingViewModel.MAX_DURATION_SEC, recorder.elapsedTimeSec.value)
        assertEquals("60:00", formatTimeSeconds(recorder.elapsedTimeSec.value))
    }

    @Test
    fun aiResultRunsTheCommandAndImportsIntoThePickedPage() {
        val activity = startConsented()
        enterSpace("space-personal")
        // Records 30 s and stops, so audioFilePath and elapsedTimeSec are set before the
        // configuration reads them.
        val recorder = koin.get<RecordingViewModel>().apply { startRecording(); idle(30_000); stopRecording() }
        // Fills the recorded file with 4096 bytes. The size can then be found again in the AI
        // result text.
        java.io.File(recorder.audioFilePath.value!!).writeBytes(ByteArray(4096))
        // The view model takes the activity's appViewModel as a Koin parameter.
        val ai = koin.get<AIResultViewModel> { parametersOf(activity.appViewModel) }
        val config = RecordingResultConfiguration(
            activity, recorder.audioFilePath.value, recorder.elapsedTimeSec.value,
            koin.get<com.dorribex.core.repository.SpaceRepository>().currentSpace.value,
            koin.get<FeaturesViewModel>(), koin.get<DorribexHttpRepository>(),
        )
        ai.setSelectedCommand(AICommand.audioSummarize)
        runBlocking { ai.doCommandExecution(config) }
        // The cast fails the test unless the command ended in Completed. The assertion below
        // expects the text to name the file, its byte count and the command.
        val result = (ai.aiState.value as AIProcessingState.Completed).result
        assertTrue(result, "recording.aac" in result && "4096" in result && "audio_summarize" in result)

        fun pick(id: String) {
            // Hands the page back as WSPage JSON, in the form setLastSelectPage expects, and waits
            // until selectPage reflects it.
            ai.setLastSelectPage(Json.encodeToString(WSPage.serializer(), server.pages.first { it.id == id }.let { WSPage(it.id, it.icon, null) }))
            idleUntil { ai.selectPage.value?.pageId == id }
        }
        // A page of another space is refused: the screen shows the error instead of the app failing.
        pick("page-weekly")
        // The import returns false and leaves the state in Error.
        assertTrue(!runBlocking { ai.doCompleteOperation() } && ai.aiState.value is AIProcessingState.Error)
        // Runs the command again, so the state is Completed once more before the second import.
        runBlocking { ai.doCommandExecution(config) }
        pick("page-diary")
        // Picking a page switches the option to CURRENT_PAGE.
        assertEquals(PageSelectionOption.CURRENT_PAGE, ai.pageSelectionOption.value)
        assertTrue(runBlocking { ai.doCompleteOperation() })
        // The diary page must end up with exactly one block, equal to the result text.
        assertEquals(result, server.pages.first { it.id == "page-diary" }.blocks.single())
        idleUntil { activity.navController.isExistDocRoute() }
    }

    @Test
    fun theUsageLimitStopsAiCommandsButNotSaveOnly() {
        val activity = startConsented()
        enterSpace("space-team")
        // Sets the team space's usage count to 20, which the test expects to trip the limit.
        server.aiUsage["space-team"] = 20
        // A 10-byte file is enough here, since no AI command should reach the upload.
        val file = java.io.File(activity.cacheDir, "memo.aac").apply { writeBytes(ByteArray(10)) }
        val config = RecordingResultConfiguration(
            activity, file.path, 10, koin.get<com.dorribex.core.repository.SpaceRepository>().currentSpace.value,
            koin.get<FeaturesViewModel>(), koin.get<DorribexHttpRepository>(),
        )
        val ai = koin.get<AIResultViewModel> { parametersOf(activity.appViewModel) }
        ai.setSelectedCommand(AICommand.audioToText)
        runBlocking { ai.doCommandExecution(config) }
        // The limit shows up as an Error state carrying the server's message, not as a thrown
        // exception.
        assertEquals(AIProcessingState.Error("当前空间AI使用次数已达上限, 请升级空间或联系管理员"), ai.aiState.value)
        ai.setSelectedCommand(AICommand.audioSaveOnly)
        runBlocking { ai.doCommandExecution(config) }
        // Save-only ignores the limit and completes with an empty result.
        assertEquals(AIProcessingState.Completed(AICommand.audioSaveOnly, ""), ai.aiState.value)
    }

    @Test
    fun theProcessingAndCompletedViewsDrawNothingOnceTheStateHasMovedOn() {
        val activity = startConsented()
        val ai = koin.get<AIResultViewModel> { parametersOf(activity.appViewModel) }
        ai.setAIState(AIProcessingState.Error("上传失败"))
        activity.setContent {
            // The views are drawn under the activity's color view model, the same way the app
            // draws them.
            CompositionLocalProvider(LocalColorViewModel provides activity.colorViewModel) {
                Column { AIProcessingView(ai); AICompleteView(ai, onDone = {}) }
            }
        }
        idle()
        // Neither view draws anything while the state is Error.
        assertTrue(visibleTexts(activity).none { it == "正在处理" || it == "完成" })
        // The screen lives on: the view draws once the state is its own.
        ai.setAIState(AIProcessingState.Completed(AICommand.audioToText, "要点"))
        idle()
        assertTrue("完成" in visibleTexts(activity))
    }

    @Test
    fun customCommandsAreCreatedEditedAndDeletedOnTheServer() = runBlocking {
        startConsented()
        val commands = koin.get<CustomCommandViewModel>()
        // The editor saves nothing without a name.
        EditViewModel(commands).apply { onPromptChange(TextFieldValue("列出三个要点")); saveCommand {} }
        idle()
        assertTrue(server.instructions.isEmpty())
        // Creates a command with a title, a prompt and an emoji icon.
        assertTrue(commands.addCustomCommand("提炼要点", "列出三个要点", "🧠").isSuccess)
        val created = commands.customCommands.value.single()
        assertTrue(created.isCustom)
        assertTrue(commands.updateCustomCommand(created, "要点", "列出要点").isSuccess)
        assertEquals("要点", commands.getCustomCommandById(created.id)!!.title)
        // The stored title is read back as its printed value; trim('"') removes the quotes that
        // this printed form carries.
        assertEquals("要点", server.instructions[created.id]!!["title"].toString().trim('"'))
        assertTrue(commands.deleteCustomCommand(created).isSuccess)
        assertTrue(commands.customCommands.value.isEmpty() && server.instructions.isEmpty())
    }

    @Test
    @Config(qualifiers = "h1000dp") // the custom commands sit below the built-in ones
    fun theSelectionFollowsAnEditedCustomCommandAndDropsADeletedOne() {
        val activity = startConsented(token = "t")
        val commands = koin.get<CustomCommandViewModel>()
        runBlocking { commands.addCustomCommand("提炼要点", "列出三个要点") }
        val photo = File(activity.cacheDir, "note.jpg").apply { writeBytes(ByteArray(16)) }
        // Uri.encode wraps the file URI, so its colon and slashes stay inside the uri query value
        // of the route.
        activity.navController.navigateTo("ai/photo-result?uri=${Uri.encode(Uri.fromFile(photo).toString())}")
        idleUntil { "提炼要点" in visibleTexts(activity) }
        // This is the view model scoped to the current back-stack entry, the one the screen uses,
        // not the one from Koin.
        val ai = ViewModelProvider(activity.navController.getNavController()!!.currentBackStackEntry!!)[AIResultViewModel::class.java]
        clickText(activity, "提炼要点")
        runBlocking { commands.updateCustomCommand(commands.customCommands.value.single(), "要点", "只列两点") }
        // An edit made through CustomCommandViewModel has to reach the command already selected on
        // the screen.
        idleUntil { ai.selectedCommand.value?.prompt == "只列两点" }
        clickText(activity, "Delete Command")
        // Deleting the selected command removes it from the list and clears the selection.
        idleUntil { commands.customCommands.value.isEmpty() && ai.selectedCommand.value == null }
    }

    @Test
    fun selectPageListsTopPagesSearchesAndHandsThePickBack() {
        val activity = startConsented()
        enterSpace("space-personal")
        activity.navController.navigateTo("page/select?id=null")
        idle()
        val picker = koin.get<SelectPageViewModel>()
        // Without a search, the picker lists the space's three top pages.
        idleUntil { picker.uiState.value.pages.size == 3 }
        // Searching for 日 narrows the list to the diary page alone.
        picker.onSearchTextChanged("日")
        idleUntil { picker.uiState.value.pages.map { it.pageId } == listOf("page-diary") }
        // The previous entry is captured before the pick, because the pick pops the picker and
        // returns home.
        val previous = activity.navController.getPreviousBackStackEntry()!!
        picker.onSelectedPage(picker.uiState.value.pages.single())
        idle()
        // The pick comes back as a string under selected_page in the previous entry's saved state.
        assertTrue(previous.savedStateHandle.get<String>("selected_page")!!.contains("page-diary"))
        assertTrue(activity.navController.isHomeRoute())
    }
}
