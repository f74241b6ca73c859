/*
 * Checks the native keyboard toolbar and its action panels, both driven by editor state that the
 * page posts through the WebBridge. Each notification is a request whose data is the state JSON
 * carried as a quoted string. The app parses it into appViewModel.keyboardTool and renders
 * buttons, and a tap evaluates JavaScript back into the page. The test reads that JavaScript from
 * the WebView shadow.
 */
package com.dorribex.core

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.dp
import com.dorribex.AppTest
import com.dorribex.clickText
import com.dorribex.core.webview.DorribexWebviewController
import com.dorribex.core.webview.WebBridge
import com.dorribex.idle
import com.dorribex.idleUntil
import com.dorribex.nodes
import com.dorribex.startConsented
import com.dorribex.visibleTexts
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The page reports its editor state with KeyboardToolChangeNotification; the toolbar and panels call back into it. */
@RunWith(RobolectricTestRunner::class)
class KeyboardToolbarTest : AppTest() {
    private fun notify(bridge: WebBridge, tool: String) {
        // quote turns the state into a JSON string literal, so data holds a string containing
        // JSON, not a nested object.
        val data = org.json.JSONObject.quote(tool)
        // The messageId comes from the state's hashCode, so different states usually get different
        // ids, and equal states get the same id.
        bridge.postMessage("""{"type":"request","messageId":"k${tool.hashCode()}","method":"KeyboardToolChangeNotification","data":$data}""")
    }

    private val toolbar = """{"visible":true,"index":0,"groups":[
        {"name":"basic","enable":true,"items":[{"name":"add"},{"name":"transform"},{"name":"undo"}]},
        {"name":"text","enable":true,"items":[{"name":"back"},{"name":"bold","active":true}]}]}"""

    @Test
    fun toolbarAndPanelsCallIntoThePage() {
        val activity = startConsented()
        val webView = DorribexWebviewController.webView!!
        val bridge = shadowOf(webView).getJavascriptInterface("WebBridge") as WebBridge
        fun lastJs() = shadowOf(webView).lastEvaluatedJavascript.orEmpty()

        notify(bridge, """{"toolbar":$toolbar,"actionPanel":{"name":"add","visible":false,"groups":[]}}""")
        idleUntil { activity.appViewModel.keyboardTool.value?.toolbar?.visible == true }
        idle()
        // The first clickable merged node is expected to be the first toolbar item, "add", as the
        // data check below confirms.
        val buttons = nodes(activity, merged = true).filter { it.config.getOrNull(SemanticsActions.OnClick) != null }
        buttons.first().config[SemanticsActions.OnClick].action!!.invoke()
        idleUntil { "dorribexMobileApi/toolbarAction" in lastJs() }
        assertTrue(lastJs(), "\"data\":\"add\"" in lastJs())

        // No real soft keyboard is present, so the view model's last keyboard height is set by
        // hand before the panel is asked to show.
        activity.appViewModel.lastKeyboardHeight = 300.dp
        notify(bridge, """{"toolbar":$toolbar,"actionPanel":{"name":"transform","visible":true,"groups":[
            {"name":"basic","enable":true,"label":"基础块","items":[{"name":"TEXT","label":"文本"},{"name":"HEADER_H1","label":"主标题"}]}]}}""")
        idleUntil { "主标题" in visibleTexts(activity) }
        clickText(activity, "主标题")
        // The tap sends the item's name, HEADER_H1, not its shown label.
        idleUntil { "\"method\":\"transformBlock\"" in lastJs() }
        assertTrue(lastJs(), "\"data\":\"HEADER_H1\"" in lastJs())
    }
}
