/*
 * Passes request/response messages both ways between a WebView page and native code. Page messages
 * arrive in postMessage and are parsed on an IO-dispatched scope. A non-request message completes
 * a pending callWeb. A request is routed to the handler registered for its method, and a non-null
 * result goes back through window.JSAPI.handleNativeResponse. callWeb sends through
 * window.JSAPI.handleNativeRequest and suspends until a reply carrying its messageId arrives.
 * Every script evaluation is switched onto the main dispatcher.
 */
package com.dorribex.core.webview

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.dorribex.models.toJsonData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import timber.log.Timber
import unnamed.WebMessageHandler
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class WebBridge(
    val webView: WebView,
) {
    private val bridgeMessageHandler = mutableMapOf<String, WebMessageHandler>()
    /**
     * SupervisorJob keeps one failing message coroutine from cancelling the others running in the
     * scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val tag = "WebBridge"

    // Filled by callWeb on its caller's thread, answered and removed on the IO workers.
    private val callbacks = ConcurrentHashMap<String, (Result<Any?>) -> Unit>()

    /**
     * The WebView calls this off the main thread, so the work is handed to scope at once.
     */
    @JavascriptInterface
    fun postMessage(message: String) {
        scope.launch {
            // Text that BridgeMessage.fromJSON cannot parse is dropped with no reply, since there
            // is no messageId to answer.
            val msg = BridgeMessage.fromJSON(message) ?: return@launch
            try {
                if (msg.type != "request") {
                    handleWebResponse(msg)
                    return@launch
                }
                // If no handler is registered, or the handler returns null, nothing is sent back
                // for that messageId.
                handleMessage(msg)?.let {
                    sendResponse(BridgeMessage.buildResponse(msg, it))
                }
            } catch (e: Exception) {
                // An exception from the handler or from building the response rejects the page's
                // request, using the exception text.
                sendError(msg.messageId, "Error processing message: ${e.message}")
            }
        }
    }

    fun registerHandler(
        method: String,
        handler: WebMessageHandler,
    ) {
        bridgeMessageHandler[method] = handler
    }

    fun registerHandlers(handlers: Map<String, WebMessageHandler>) {
        bridgeMessageHandler.putAll(handlers)
    }

    fun unregisterHandler(method: String) {
        bridgeMessageHandler.remove(method)
    }

    private suspend fun handleMessage(message: BridgeMessage): Any? {
        Timber.tag(tag).d("处理web消息: ${message.method}")
        val handler = bridgeMessageHandler[message.method]
        if (handler == null) {
            Timber.tag(tag).w("Handler not found: ${message.method}")
            return null
        } else {
            return handler.handle(message.data)
        }
    }

    private fun sendResponse(response: BridgeMessage) {
        val json = response.toJson()
        val javascript =
            "window.JSAPI.handleNativeResponse('${response.messageId}', $json, null);"
        Timber.tag(tag).d("execute $javascript")
        scope.launch(Dispatchers.Main) {
            evaluateJavaScript(javascript)
        }
    }

    /** The page's waiting request is rejected with [error]. */
    private fun sendError(messageId: String, error: String) {
        Timber.tag(tag).e(error)
        scope.launch(Dispatchers.Main) {
            evaluateJavaScript("window.JSAPI.handleNativeResponse('$messageId', null, ${JSONObject.quote(error)});")
        }
    }

    private fun handleWebResponse(message: BridgeMessage) {
        // A response whose messageId has no pending entry is ignored, for example an id already
        // answered and removed.
        val callback = callbacks[message.messageId] ?: return
        // A non-null error fails the waiting call; otherwise data is the success value, even when
        // it is null.
        message.error?.let {
            callback(Result.failure(Exception(it)))
        } ?: callback(Result.success(message.data))
        callbacks.remove(message.messageId)
    }

    suspend fun <T> callWeb(
        method: String,
        data: T? = null,
    ): Any? =
        suspendCoroutine { continuation ->
            val messageId = UUID.randomUUID().toString()
            val jsonData = toJsonData(data)
            val message =
                BridgeMessage(
                    type = "request",
                    messageId = messageId,
                    method = method,
                    data = jsonData,
                )
            // The callback is stored before the script is sent, so a fast reply from the page
            // still finds it.
            callbacks[messageId] = { result ->
                result
                    .onSuccess {
                        continuation.resume(it)
                    }.onFailure {
                        continuation.resumeWithException(it)
                    }
            }
            try {
                val json = message.toJson()
                scope.launch(Dispatchers.Main) {
                    evaluateJavaScript("window.JSAPI.handleNativeRequest($json)")
                }
            } catch (e: Exception) {
                // If serialising the message fails, the pending entry is dropped and the caller
                // gets the exception straight away.
                callbacks.remove(messageId)
                continuation.resumeWithException(e)
            }
        }

    suspend fun evaluateJavaScript(script: String) {
        webView.evaluateJavascript(script, null)
    }

    private val isWebViewReady: Boolean
        get() = webView.url != null

    /**
     * Cancelling stops new launches, but callWeb continuations still held in callbacks are not
     * resumed.
     */
    fun destroy() {
        scope.cancel()
    }
}
