/*
 * Drives the Koin-wired HTTP and SSE repositories end to end against the `server` that AppTest
 * runs, checking both the decoded replies and the state the server records. Each test looks up
 * DorribexHttpRepository from the global Koin context and calls it inside runBlocking. The upload
 * test chains its steps: the OSS upload result feeds the SSE stream request, and the joined stream
 * text feeds the block import, so those calls must run in that order.
 */
package com.dorribex.core

import android.net.Uri
import com.dorribex.AppTest
import com.dorribex.core.http.PageApi
import com.dorribex.core.repository.AISseRepository
import com.dorribex.core.repository.DorribexHttpRepository
import com.dorribex.core.repository.SSEResult
import com.dorribex.flutter_app.ui.screens.quickadd.AIResultType
import com.dorribex.models.FileInfo
import com.dorribex.models.req.AIStreamReqBody
import com.dorribex.models.req.ClientInfo
import com.dorribex.models.req.FeatureBody
import com.dorribex.models.req.FuzzySearchBody
import com.dorribex.models.req.InstructionForm
import com.dorribex.models.req.MobileAIBlockImport
import com.dorribex.models.toJsonData
import com.dorribex.utils.NetworkCallError
import java.io.File
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The repositories, wired by Koin as the app wires them, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApiRepositoriesTest : AppTest() {
    /**
     * A getter rather than a stored value, so the repository is looked up at each use, after the
     * test's setup has run, and not when JUnit constructs the test instance.
     */
    private val http get() = GlobalContext.get().get<DorribexHttpRepository>()

    @Test
    fun flagsPagesAndSearch() = runBlocking {
        // Only two keys are requested, and the expected map holds exactly those two, so any extra
        // flag in the reply would fail the equality.
        val flags = http.getFeatures(FeatureBody("space-personal", listOf("mobile_ai_add", "other"), ClientInfo("android", "2.0.6", "35")))
        assertEquals(mapOf("mobile_ai_add" to true, "other" to false), flags)
        // List equality, so both the titles and their order must match.
        assertEquals(listOf("收集箱", "日记", "读书笔记"), http.getTopPages("space-personal").topPages.map { it.pageTitle })
        val found = http.fuzzySearchPage(FuzzySearchBody("周会", "space-team")).result.items
        assertEquals(listOf("page-weekly"), found.map { it.id })
        // Goes below the repository to the PageApi interface with a raw request list turned into
        // JSON; the `!!` assumes toJsonData gives a non-null body for this map.
        val blocks = GlobalContext.get().get<PageApi>().getPageData(
            mapOf("requests" to listOf(mapOf("table" to "dorribex.block", "id" to "page-weekly"))).toJsonData()!!,
        )
        // single() throws on zero or several entries, so this line checks the count as well as the
        // workspace the weekly page belongs to.
        assertEquals("space-team", blocks.data.single().value.workspaceID)
    }

    @Test
    fun customInstructionsAreCreatedUpdatedAndDeleted() = runBlocking {
        // The update and the delete use the id from this create response, so the three calls must
        // stay in this order.
        val created = http.createInstruction(InstructionForm(emoji = "🧠", title = "提炼要点", prompt = "列出三个要点"))
        http.updateInstruction(InstructionForm(created.id, "🧠", "提炼", "列出要点"))
        // A single title after the update shows that the update replaced the instruction rather
        // than adding a second one.
        assertEquals(listOf("提炼"), http.getInstructions().map { it.title })
        http.deleteInstruction(created.id)
        assertTrue(http.getInstructions().isEmpty())
    }

    @Test
    fun uploadStreamAndImportGrowUsage() = runBlocking {
        // Writes 1234 bytes to the cache file, each the low byte of its index, which wraps past
        // 127. Uri.fromFile then gives the file Uri that the upload reads.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "memo.aac").apply { writeBytes(ByteArray(1234) { it.toByte() }) }
        val before = http.getSpaceAIUsage("space-personal").spaceUsage
        val oss = http.uploadToOSS(RuntimeEnvironment.getApplication(), "space-personal", FileInfo("memo.aac", Uri.fromFile(file), file.length(), "audio/aac"))
        // The returned url is the key under which the server stored the upload; a size of 1234
        // shows that every byte arrived.
        assertEquals(1234, server.files[oss.url]!!.bytes.size)

        // toList collects the whole flow, so it returns only once the stream has completed.
        val events = GlobalContext.get().get<AISseRepository>()
            .streamAIProcessing(AIResultType.AUDIO, AIStreamReqBody(oss.taskId, "audio_summarize", oss, "总结", "space-personal")).toList()
        assertEquals(SSEResult.Start, events.first())
        assertEquals(SSEResult.End, events.last())
        // Processing events may carry a null msg, which orEmpty turns into nothing. The joined
        // text is also passed as the assertion message, so it shows up when the check fails.
        val text = events.filterIsInstance<SSEResult.Processing>().joinToString("") { it.msg.orEmpty() }
        assertTrue(text, "memo.aac" in text && "1234" in text && "总结" in text)
        // One streamed AI run raises the space's usage count by exactly one.
        assertEquals(before + 1, http.getSpaceAIUsage("space-personal").spaceUsage)

        val imported = http.mobileAIBlockImport(MobileAIBlockImport(oss, "page-inbox", "space-personal", text))
        assertEquals("page-inbox", imported.pageId)
        // The imported text must become the inbox page's last block.
        assertEquals(text, server.pages.first { it.id == "page-inbox" }.blocks.last())
    }

    @Test
    fun serverErrorsReachTheCallerAsTheAppsErrorType() = runBlocking {
        // exceptionOrNull is null if the call succeeds, which would fail the type check below.
        val error = runCatching { http.getTopPages("no-such-space") }.exceptionOrNull()
        assertTrue(error is NetworkCallError.ApiException)
        assertEquals(4004, (error as NetworkCallError.ApiException).errorCode)
        // Deleting an id the server doesn't know must throw rather than return normally.
        assertFalse(runCatching { http.deleteInstruction("missing") }.isSuccess)
        // A caller cancelled while its call is in flight stays cancelled.
        assertNull(withTimeoutOrNull(1) { http.getTopPages("space-personal") })
    }
}
