/*
 * Checks the share sheet and the snapshot page, both opened by requests posted through WebBridge.
 * post builds the request envelope with a messageId prefixed s and hashed from the data. The sheet
 * test copies the link, taps the WeChat option while WxSdkManager reports WeChat as not installed,
 * and shares through the system chooser. The snapshot test finds the screen's own WebView, checks
 * the HTML it loaded, and follows the size query to its failure toast.
 */
package com.dorribex.flutter_app

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import com.dorribex.AppTest
import com.dorribex.clickText
import com.dorribex.core.sdk.WxSdkManager
import com.dorribex.core.webview.DorribexWebviewController
import com.dorribex.core.webview.WebBridge
import com.dorribex.idleUntil
import com.dorribex.startConsented
import com.dorribex.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShareOutTest : AppTest() {
    /**
     * Looks up the WebBridge interface registered on the shared web view. Each call to post goes
     * through it.
     */
    private fun bridge() = shadowOf(DorribexWebviewController.webView!!).getJavascriptInterface("WebBridge") as WebBridge
    private fun post(method: String, data: String) =
        bridge().postMessage("""{"type":"request","messageId":"s${data.hashCode()}","method":"$method","data":$data}""")

    @Test
    fun shareSheetCopiesTheLinkSharesThroughTheSystemAndNeedsWeChat() {
        val activity = startConsented()
        // A stand-in WeChat package: the SDK checks WeChat's own signature, refuses it, and the
        // app's not-installed branch runs.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val share = """{"title":"周会纪要","url":"https://www.notes.example/page-weekly"}"""
        post("ShareManager", share)
        idleUntil { "分享至" in visibleTexts(activity) }
        // Copying puts the URL alone on the clipboard and then closes the sheet.
        clickText(activity, "复制链接")
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://www.notes.example/page-weekly", clipboard.primaryClip!!.getItemAt(0).text)
        idleUntil { "分享至" !in visibleTexts(activity) }

        // The sheet is posted again because copying closed it.
        post("ShareManager", share)
        idleUntil { "分享至" in visibleTexts(activity) }
        clickText(activity, "微信")
        assertFalse(WxSdkManager.isInstalled())
        // The WeChat option shows a toast instead of sharing.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())
        clickText(activity, "更多")
        val chooser = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps a send intent whose text is the page URL.
        assertEquals("https://www.notes.example/page-weekly", (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun snapshotPageRendersTheHtmlAndAsksThePageForItsSize() {
        val activity = startConsented()
        post("OpenSnapshotPage", "\"<h1>周会纪要</h1>\"")
        idleUntil { activity.navController.getNavController()?.currentDestination?.route == "screenshot" && "保存截图" in visibleTexts(activity) }
        // Walks the view tree one level at a time from decorView, listing the children of each
        // ViewGroup until a level is empty. It then picks the first WebView that is not the shared
        // one.
        val shot = generateSequence(listOf<android.view.View>(activity.window.decorView)) { level ->
            level.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.ifEmpty { null }
        }.flatten().filterIsInstance<android.webkit.WebView>().first { it !== DorribexWebviewController.webView }
        // The HTML is loaded as data through loadDataWithBaseURL, not from a URL.
        idleUntil { shadowOf(shot).lastLoadDataWithBaseURL?.data == "<h1>周会纪要</h1>" }
        clickText(activity, "保存截图")
        assertEquals("正在生成长截图...", ShadowToast.getTextOfLatestToast())
        // Saving asks the page for its size through JavaScript that reads
        // document.documentElement.
        assertTrue(shadowOf(shot).lastEvaluatedJavascript.contains("document.documentElement"))
        // A page that reports no size (Robolectric's WebView has none either) gives no long shot.
        shadowOf(shot).lastEvaluatedJavascriptCallback.onReceiveValue("null")
        idleUntil { ShadowToast.getTextOfLatestToast() == "截图生成失败" }
    }
}
