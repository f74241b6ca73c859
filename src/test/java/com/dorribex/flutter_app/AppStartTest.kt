/*
 * Starts MainActivity cold from a launcher intent, before any consent, and follows the first run:
 * the policy dialog, the tap that accepts it, and the home WebView loading the configured domain's
 * web app. It builds the activity itself instead of using startConsented, because consent is what
 * is under test.
 */
package com.dorribex.flutter_app

import com.dorribex.AppTest
import com.dorribex.clickText
import com.dorribex.idle
import com.dorribex.idleUntil
import com.dorribex.visibleTexts

import android.content.Intent
import com.dorribex.core.webview.DorribexWebviewController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest : AppTest() {
    @Test
    fun firstRunShowsConsentThenHomeLoadsTheConfiguredDomain() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.dorribex.flutter_app", MainActivity::class.java.name)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        idleUntil { "服务协议和隐私政策" in visibleTexts(activity) }

        clickText(activity, "同意")
        assertTrue(activity.appViewModel.userState.value.hasReadPolicy)
        val webView = DorribexWebviewController.webView!!
        // The home URL adds isApp=1 and isTablet=false to the server's /web/ path.
        assertEquals("${server.url}/web/?isApp=1&isTablet=false", shadowOf(webView).lastLoadedUrl)
        assertTrue(activity.navController.isHomeRoute())
    }
}
