/*
 * Checks the logged-in home screen: its bottom bar items, the Flutter /nav view that fills it, and
 * the quick-add sheet gated by the mobile AI feature flag. A tapped item is confirmed by the route
 * moving to the doc screen and by the page call last evaluated in the shared WebView. The
 * quick-add test also feeds a gallery pick through the selector's result callback into the result
 * route, then goes back and creates a page.
 */
package com.dorribex.flutter_app

import android.net.Uri
import com.dorribex.AppTest
import com.dorribex.clickText
import com.dorribex.core.webview.DorribexWebviewController
import com.dorribex.flutter_app.ui.viewmodels.FeatureFlagKey
import com.dorribex.flutter_app.ui.viewmodels.FeaturesViewModel
import com.dorribex.idleUntil
import com.dorribex.startConsented
import com.dorribex.visibleTexts
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BottomBarTest : AppTest() {
    /**
     * Reads the WebView fresh on each call, since the tests need whatever page call the app
     * evaluated most recently.
     */
    private fun lastJs() = shadowOf(DorribexWebviewController.webView!!).lastEvaluatedJavascript.orEmpty()

    @Test
    fun loggedInHomeShowsTheBarWhoseItemsOpenWebPages() {
        val activity = startConsented(token = "t")
        idleUntil { listOf("搜索", "今日速记", "模板中心").all { it in visibleTexts(activity) } }
        // Home is the Flutter /nav screen, shown in the stand-in FlutterView attached to its engine.
        val flutterView = generateSequence(listOf<android.view.View>(activity.window.decorView)) { level ->
            level.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.ifEmpty { null }
        }.flatten().filterIsInstance<io.flutter.embedding.android.FlutterView>().single()
        // The walk above visits the view tree level by level, each level being the children of the
        // one before, and stops at the first empty level. single() requires exactly one
        // FlutterView, whose engine must have started at "/nav".
        assertTrue(flutterView.attachedFlutterEngine?.initialRoute == "/nav")
        clickText(activity, "今日速记")
        // Both must hold: the route has moved to the doc screen and the page was told to create
        // the daily page.
        idleUntil { activity.navController.isExistDocRoute() && "page/daily/create" in lastJs() }
    }

    @Test
    fun quickAddSheetFollowsTheFeatureFlagAndCreatesAPage() {
        val activity = startConsented(token = "t")
        // A flag's flow taken before the flags arrive follows them.
        val features = FeaturesViewModel(activity.application)
        val aiAdd = features.getFeatureStateFlow(FeatureFlagKey.MOBILE_AI_ADD)
        features.refreshFlags("space-personal")
        // The flow taken before the refresh still turns true once the flags arrive.
        idleUntil { aiAdd.value }
        idleUntil { "Add Content" in visibleTexts(activity) }
        clickText(activity, "Add Content")
        // The AI flag, served on, switches the options to their AI descriptions.
        idleUntil { "快速新建" in visibleTexts(activity) && "智能分析并总结录音内容" in visibleTexts(activity) }
        // The gallery opens the selector's screen; the picked file reaches the result route whatever its name.
        clickText(activity, "照片")
        // Resolves the next started intent against the manifest to find which activity class it
        // names.
        val selector = activity.packageManager.resolveActivity(shadowOf(activity).nextStartedActivity, 0) // declared in the manifest
        assertEquals(PictureSelectorSupporterActivity::class.java.name, selector!!.activityInfo.name)
        // The file name contains a space and '#', characters that a route string must carry
        // encoded; the route argument must come back equal to this Uri string.
        val photo = Uri.fromFile(File(activity.cacheDir, "beach #2.jpg")).toString()
        // Calls the selector's result listener directly, as if the user had picked this file.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(LocalMedia.create().apply { path = photo }))
        idleUntil { activity.navController.getNavController()!!.currentBackStackEntry!!.arguments?.getString("uri") == photo }
        // Going back from the result route returns to the sheet, where "新页面" is offered.
        activity.navController.navigateBack()
        idleUntil { "新页面" in visibleTexts(activity) }
        clickText(activity, "新页面")
        idleUntil { activity.navController.isExistDocRoute() && "page/quickly/create" in lastJs() }
    }
}
