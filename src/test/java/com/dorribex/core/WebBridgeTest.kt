/*
 * Plays the web page's side of the JavaScript bridge by posting the JSON messages the page would
 * send to WebBridge.postMessage. Native replies are read from the last JavaScript the WebView
 * evaluated. A request's messageId is echoed back in handleNativeResponse. Calls from native to
 * the page go the other way through handleNativeRequest and finish when a response with the same
 * id is posted. The tests cover the login cookie, the clipboard, unknown or malformed input,
 * logout, nav-bar visibility, toasts and a payment request.
 */
package com.dorribex.core

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import com.dorribex.AppTest
import com.dorribex.core.webview.DorribexWebviewController
import com.dorribex.core.webview.WebBridge
import com.dorribex.core.webview.spaceChange
import com.dorribex.deliver
import com.dorribex.idle
import com.dorribex.idleUntil
import com.dorribex.startConsented
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import android.widget.Toast
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The page's side of the bridge is played by posting the JSON it would send. */
@RunWith(RobolectricTestRunner::class)
class WebBridgeTest : AppTest() {
    /**
     * data is inserted verbatim, so callers pass it already JSON-encoded: strings in quotes, null
     * as null, objects as they are.
     */
    private fun request(id: String, method: String, data: String) =
        """{"type":"request","messageId":"$id","method":"$method","data":$data}"""

    @Test
    fun pageRequestsReachTheirHandlersAndAreAnswered() {
        val activity = startConsented()
        val webView = DorribexWebviewController.webView!!
        val bridge = shadowOf(webView).getJavascriptInterface("WebBridge") as WebBridge
        // Encoded like a JWT segment: URL-safe Base64 with no padding or line breaks.
        val payload = Base64.encodeToString("""{"userId":"u-42"}""".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        // The token has three dot-separated parts; only the middle one, carrying userId "u-42", is
        // built from real content.
        bridge.postMessage(request("web_1", "SetAppCookies", "\"h.$payload.s\""))
        idleUntil { activity.appViewModel.userState.value.isLoggedIn }
        assertEquals("u-42", activity.appViewModel.userState.value.userId)
        // The answer must echo this request's id, web_1.
        idleUntil { shadowOf(webView).lastEvaluatedJavascript?.contains("handleNativeResponse('web_1'") == true }

        bridge.postMessage(request("web_2", "CopyToClipBoard", "\"copied text\""))
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        idleUntil { clipboard.primaryClip?.getItemAt(0)?.text == "copied text" }

        // A request the app has no handler for gets no answer.
        bridge.postMessage(request("web_3", "no/such/method", "null"))
        // A message that isn't JSON must be dropped without stopping the bridge from handling
        // later messages.
        bridge.postMessage("not json")
        idleUntil { true }
        // The last evaluated script may still be web_2's answer; what matters is that nothing
        // mentioning web_3 was sent.
        assertTrue("web_3" !in shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun nativeCallsIntoThePageResolveWhenThePageAnswers() {
        startConsented()
        val webView = DorribexWebviewController.webView!!
        val bridge = shadowOf(webView).getJavascriptInterface("WebBridge") as WebBridge
        var done = false
        // Launched off the test thread so the suspending call can wait while the main looper is
        // idled; done becomes true only once the page's response resumes it.
        GlobalScope.launch { DorribexWebviewController.spaceChange("space-team"); done = true }
        idleUntil { shadowOf(webView).lastEvaluatedJavascript?.contains("space/change") == true }
        val sent = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(sent, sent.startsWith("window.JSAPI.handleNativeRequest(") && "\"id\":\"space-team\"" in sent)
        // Pulls out the id that the native side generated, so the response below can match it.
        val id = Regex("\"messageId\":\"([^\"]+)\"").find(sent)!!.groupValues[1]
        bridge.postMessage("""{"type":"response","messageId":"$id","method":"space/change","data":true}""")
        idleUntil { done }
    }

    @Test
    fun theWebViewStaysOnTheHomeScreenAfterLoggingOutFromAPage() {
        // Starting with a token begins the test logged in.
        val activity = startConsented(token = "t")
        // A page on the test server, encoded so that it fits as the open_url query value.
        val page = Uri.encode("${server.url}/web/page-weekly")
        deliver(activity, Intent(Intent.ACTION_VIEW, Uri.parse("dorribex://client/page/home?open_url=$page")))
        idleUntil { activity.navController.isExistDocRoute() }
        val webView = DorribexWebviewController.webView!!
        (shadowOf(webView).getJavascriptInterface("WebBridge") as WebBridge).postMessage(request("l1", "Logout", "null"))
        idleUntil { activity.navController.isHomeRoute() && !activity.appViewModel.userState.value.isLoggedIn }
        idle(2_000) // the page's screen leaves once its exit transition ends
        // After logout the WebView has left webViewHost but is still attached to a window, meaning
        // it was moved back onto the home screen rather than dropped.
        assertTrue(webView.parent !== activity.webViewHost && webView.isAttachedToWindow)
    }

    @Test
    fun toastBarAndLogoutRequestsActOnTheApp() {
        val activity = startConsented(token = "t")
        val bridge = shadowOf(DorribexWebviewController.webView!!).getJavascriptInterface("WebBridge") as WebBridge
        val model = activity.appViewModel
        bridge.postMessage(request("b1", "HideAppNavigationBar", "null"))
        // The hide request clears the web nav flag; AfterClosePage below sets it again.
        idleUntil { !model.webNavVisible.value }
        bridge.postMessage(request("b2", "AfterClosePage", "null"))
        idleUntil { model.webNavVisible.value }
        bridge.postMessage(request("b3", "toast/show", """{"message":"已保存","duration":3}"""))
        idleUntil { ShadowToast.getTextOfLatestToast() == "已保存" }
        // A duration of 3 in the request maps to Toast.LENGTH_LONG.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
        // The payment service's stand-in never pays; the page still gets its answer.
        bridge.postMessage(request("b5", "alipay/order", "\"app_id=1&biz_content=x\""))
        // The order request is answered even though no payment is made.
        idleUntil { "handleNativeResponse('b5'" in shadowOf(DorribexWebviewController.webView!!).lastEvaluatedJavascript.orEmpty() }
        bridge.postMessage(request("b4", "Logout", "null"))
        idleUntil { !model.userState.value.isLoggedIn }
        // Logout also removes the stored cookie under "flutter.cookie".
        assertEquals(null, activity.sharedPreferences.getString("flutter.cookie", null))
    }
}
