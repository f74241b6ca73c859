/*
 * Builds a JavaScript source string that, when evaluated in a page, installs one window.JSAPI
 * object for two-way messaging with native code through the WebBridge JavaScript interface. The
 * platform and feature maps are serialized with org.json and spliced into the script as object
 * literals, so the page reads them as plain data through JSAPI.platform and JSAPI.features.
 * Page-to-native calls leave through WebBridge.postMessage as JSON text and are settled later by
 * handleNativeResponse. Native-to-page calls enter through handleNativeRequest and go to handlers
 * added with on. The window.JSAPI || guard keeps an existing instance, so evaluating the script
 * again on the same page leaves pending callbacks and registered handlers intact.
 */
package com.dorribex.core.webview

import android.os.Build
import org.json.JSONObject

/**
 * 与 Native 通信的桥脚本，注入到 WebView 中
 */
object DorribexBridgeScript {

    /**
     * Builds a new string on every call and reads Build.VERSION.RELEASE at that moment. It has no
     * side effects, so calling it for each injection is harmless.
     */
    fun createDorribexBridgeScript(): String {
        // All values are strings, so JSONObject emits each one quoted. For example, a device on
        // release 14 gives "systemVersion":"14" in the page.
        val platform = mapOf(
            "system" to "android",
            "version" to "2.0.6",
            "deviceType" to "pad",
            "systemVersion" to Build.VERSION.RELEASE
        )
        // Inner maps are wrapped into nested JSON objects as well, so the page sees
        // features.ui.appBottomBar as {native: true, style: 1} and can test
        // features.ui.logout.native.
        val features = mapOf(
            "ui" to mapOf(
                "logout" to mapOf("native" to true),
                "keyboardBar" to mapOf("native" to false),
                "navDrawer" to mapOf("native" to true),
                "ShareManager" to mapOf("native" to true),
                "OpenSnapshotPage" to mapOf("native" to true),
                "appBottomBar" to mapOf("native" to true, "style" to 1)
            )
        )

        // toString() gives compact JSON, which is also valid JavaScript object-literal syntax, so
        // the result is pasted into the script without quoting or parsing.
        val platformJson = JSONObject(platform).toString()
        val featuresJson = JSONObject(features).toString()

        // Page requests get ids "web_1", "web_2", and so on, and wait in callbacks until native
        // calls handleNativeResponse with the same id. A response with an unknown or already used
        // id is ignored. Native requests go to the handler registered through on(method), and with
        // no handler the returned promise rejects and native gets the error response. A literal
        // dollar sign in this script would need escaping as ${'$'}.
        return """
        console.log("window jsapi start ----");
        window.__IS_ANDROID__ = true;
        window.JSAPI = window.JSAPI || (function() {
             var callbacks = {};
             var debug = true;
             var apiEndpoints = new Map();
             var messageIdCounter = 0;

             var version = "1.0";
             var platform = $platformJson;
             var features = $featuresJson;

             function postMessage(method, params) {
                 return new Promise(function(resolve, reject) {
                     var messageId = 'web_' + (++messageIdCounter);
                     var message = {
                         type: 'request',
                         messageId: messageId,
                         method: method,
                         data: params
                     };
                     callbacks[messageId] = { resolve: resolve, reject: reject };
                     WebBridge.postMessage(JSON.stringify(message));
                 });
             }

             function handleNativeResponse(messageId, result, error) {
                 var callback = callbacks[messageId];
                 if (callback) {
                     if (error) {
                         callback.reject(new Error(error));
                     } else {
                         callback.resolve(result);
                     }
                     delete callbacks[messageId];
                 }
             }

             function handleNativeRequest(message) {
                 return new Promise(function(resolve, reject) {
                     try {
                         processNativeRequest(message).then(function(result) {
                             var response = {
                                 type: 'response',
                                 messageId: message.messageId,
                                 method: message.method,
                                 data: result
                             };
                             console.log("processNativeRequest call web: " + message.method)
                             WebBridge.postMessage(JSON.stringify(response));
                             resolve();
                         }).catch(function(error) {
                             console.log("handleNativeRequest error: " + error);
                             var response = {
                                 type: 'response',
                                 messageId: message.messageId,
                                 method: message.method,
                                 error: error.message
                             };
                             WebBridge.postMessage(JSON.stringify(response));
                             reject(error);
                         });
                     } catch (error) {
                         WebBridge.postMessage(JSON.stringify({ type: 'response', messageId: message.messageId, method: message.method, error: error.message }));
                         reject(error);
                     }
                 });
             }

             function processNativeRequest(message) {
                 var method = message.method;
                 var data = message.data;
                 var handler = apiEndpoints.get(method);
                 if (!handler) {
                     console.error(method, "not register")
                     throw new Error('No handler registered for method: ' + method);
                 }
                 return handler(data);
             }

             function on(method, cb) {
                 apiEndpoints.set(method, cb);
             }

             function off(method) {
                 apiEndpoints.delete(method);
             }

             return {
                 postMessage: postMessage,
                 handleNativeResponse: handleNativeResponse,
                 handleNativeRequest: handleNativeRequest,
                 processNativeRequest: processNativeRequest,
                 on: on,
                 off: off,
                 apiEndpoints: apiEndpoints,
                 callbacks: callbacks,
                 features: features,
                 version: version,
                 platform: platform
             };
         })();
        """.trimIndent()
    }
}
