package com.dorribex.core.webview

import android.webkit.WebView
import com.dorribex.flutter_app.config.AppEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import org.json.JSONObject

// ============================================================================
// Dorribex JSBridge API Extensions
// ============================================================================

// Action APIs
suspend fun DorribexWebviewController.openSearchPage() {
    this.callWebMethod("openSearchPage")
}
suspend fun DorribexWebviewController.openDayPage() {
    this.callWebMethod("page/daily/create")
}
suspend fun DorribexWebviewController.openNewPage() {
    this.callWebMethod("page/quickly/create")
}
suspend fun DorribexWebviewController.openTemplatePage() {
    this.callWebMethod("navigate/template-center")
}

// Configuration APIs
suspend fun DorribexWebviewController.guideSheetAction(params: Map<String, Any>) {
    this.callWebMethod("sheet/guide/action", params)
}
suspend fun DorribexWebviewController.navDrawerChange(opened: Boolean) {
    // The page receives {"state": "open"} or {"state": "close"}.
    this.callWebMethod("nav-drawer/change", mapOf("state" to if (opened) "open" else "close"))
}
suspend fun DorribexWebviewController.spaceChange(spaceId: String) {
    this.callWebMethod("space/change", mapOf("id" to spaceId))
}
/**
 * Not suspend. This loads the logout URL straight into the WebView instead of calling a page
 * method, and does nothing when webView is null.
 */
fun DorribexWebviewController.navigateLogoutPage(appEnvironment: AppEnvironment) {
    this.webView?.loadUrl(appEnvironment.dorribexLogoutUrl)
}

// App Message Handler
suspend fun DorribexWebviewController.wxAuthResp(params: Map<String, String>){
    // The params become one JSON string, which is passed as a single string argument. If encoding
    // fails, the page is never called.
    val jsonString: String = try {
        Json.encodeToString(
            MapSerializer(String.serializer(), String.serializer()),
            params
        )
    } catch (e: Exception) {
        println("Failed to convert params to JSON string")
        return
    }
    this.callWebMethod("dorribexMobileApi/wxAuthRespHandler", jsonString)
}

// ============================================================================
// Inter API
// ============================================================================

// Keyboard APIs
suspend fun DorribexWebviewController.toolbarAction(action: String) {
    callWebMethod("dorribexMobileApi/toolbarAction", action)
}
/// 与 toolbarAction 调用同一个 Web 方法
suspend fun DorribexWebviewController.openBlockTypeModal(action: String) {
    callWebMethod("dorribexMobileApi/toolbarAction", action)
}

/// 在主线程直接执行 Web 端的 selectBlockTool
suspend fun DorribexWebviewController.selectBlockTool(action: String) {
    // evaluateJavascript must run on the main thread. JSONObject.quote escapes and wraps the
    // action in double quotes, so quotes or backslashes in it cannot break the generated call. For
    // example, a"b becomes "a\"b".
    withContext(Dispatchers.Main) {
        webView?.evaluateJavascript(
            "selectBlockTool(${JSONObject.quote(action)}, '0')",
            null
        )
    }
}
suspend fun DorribexWebviewController.changeTextStyle(action: Map<String, Any>) {
    callWebMethod("CHANGE_TEXT_STYLE", action)
}
suspend fun DorribexWebviewController.inlineTextStyle(action: Map<String, String>) {
    callWebMethod("textInlineStyleOperate", action)
}
suspend fun DorribexWebviewController.openPanel(action: String) {
    callWebMethod("openPanel", action)
}

// Toolbar APIs
suspend fun DorribexWebviewController.addNewBlock(blockType: String) {
    this.callWebMethod("addNewBlock", blockType)
}
suspend fun DorribexWebviewController.transformBlock(blockType: String) {
    this.callWebMethod("transformBlock", blockType)
}
suspend fun DorribexWebviewController.switchToolbarType(toolbarType: Int) {
    this.callWebMethod("dorribexMobileApi/switchToolbarType", toolbarType)
}
/**
 * Calls the same web method as addNewBlock.
 */
suspend fun DorribexWebviewController.insertBlockType(type: String) {
    this.callWebMethod("addNewBlock", type)
}
