/*
 * Checks settings and page behaviour that is reached through the web bridge and through native
 * dialogs. It covers theme changes sent by the page, switching the build environment, opening
 * links in the in-app preview, the gallery permission answer and the permission-settings dialog.
 * Requests from the web side go through post, which builds the request envelope a page sends and
 * passes it to the WebBridge JavaScript interface on the shared web view. The permission tests
 * host a bare Fragment in ThirdPushReceiveActivity, so they need no app start.
 */
package com.dorribex.flutter_app

import android.Manifest
import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import com.dorribex.AppTest
import com.dorribex.clickText
import com.dorribex.core.flt.FlutterEngineManager
import com.dorribex.core.imageselector.ImageSelectorPermissionListener
import com.dorribex.core.sdk.push.ThirdPushReceiveActivity
import com.dorribex.core.webview.DorribexWebviewController
import com.dorribex.core.webview.WebBridge
import com.dorribex.flutter_app.config.AppEnvironment
import com.dorribex.flutter_app.ui.dialog.PermissionDialog
import com.dorribex.idle
import com.dorribex.idleUntil
import com.dorribex.startConsented
import com.dorribex.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsAndPagesTest : AppTest() {
    /**
     * The messageId is built from the prefix p and the data's hash. Different payloads get
     * different ids; repeating a payload repeats its id.
     */
    private fun post(method: String, data: String) =
        (shadowOf(DorribexWebviewController.webView!!).getJavascriptInterface("WebBridge") as WebBridge)
            .postMessage("""{"type":"request","messageId":"p${data.hashCode()}","method":"$method","data":$data}""")

    @Test
    fun themeFromThePageIsAppliedSavedAndSentToFlutter() {
        val activity = startConsented()
        val flutterThemes = mutableListOf<Any?>()
        // Registers a handler on the proxy channel of a new engine and records each call's
        // arguments. The handler must be in place before the theme is posted.
        GlobalContext.get().get<FlutterEngineManager>().createEngineProxy(activity, initialRoute = "/nav")
            .engine.dartExecutor.binaryMessenger.setDartMethodHandler("com.dorribex.proxy.method") { call, _ -> flutterThemes += call.arguments }
        post("ThemeChange", "\"dark\"")
        idleUntil { activity.colorViewModel.isDarkMode.value }
        // The theme is saved under flutter.themeMode.
        assertEquals("dark", activity.sharedPreferences.getString("flutter.themeMode", null))
        // Flutter must receive exactly one call, carrying "dark".
        assertEquals(listOf<Any?>("dark"), flutterThemes)
        post("ThemeChange", "\"system\"")
        // After "system", dark mode is off again under Robolectric's default configuration.
        idleUntil { !activity.colorViewModel.isDarkMode.value }
        // Screens that take night mode from AppCompat keep following later system changes.
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun developmentBuildsSwitchTheEnvironmentForTheNextStart() {
        // commit writes synchronously, so the app already reads dev as it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", 0).edit()
            .putString(AppEnvironment.KEY_ENV, "dev").commit()
        val activity = startConsented()
        clickText(activity, "Environment Settings")
        idleUntil { "正式" in visibleTexts(activity) }
        clickText(activity, "正式")
        clickText(activity, "ç¡®å®š")
        // Choosing an environment finishes the activity instead of switching in place. The choice
        // can only be checked in the saved preferences.
        assertTrue(activity.isFinishing)
        assertEquals("prod", activity.sharedPreferences.getString(AppEnvironment.KEY_ENV, null))
    }

    @Test
    fun pagesAskedToOpenInABrowserOpenInTheInAppPreview() {
        val activity = startConsented()
        // The URL carries a query, an escaped space and a fragment, so the test can check that it
        // reaches the preview unchanged.
        val url = "https://news.example.org/item?id=42&lang=zh&q=a%20b#top"
        post("OpenNewBrowserPage", "\"$url\"")
        // The preview opens on the webPreview route inside the app; no browser is started.
        idleUntil { activity.navController.getNavController()?.currentDestination?.route == "webPreview?url={url}" }
        idleUntil { url in visibleTexts(activity) }
        clickText(activity, "关闭")
        // Closing the preview returns to home.
        idleUntil { activity.navController.isHomeRoute() }
    }

    @Test
    fun theGalleryIsAnsweredOnceWhenOnlySomeOfItsPermissionsAreGranted() {
        val host = Robolectric.buildActivity(ThirdPushReceiveActivity::class.java).setup().get()
        val fragment = Fragment().also { host.supportFragmentManager.beginTransaction().add(it, "f").commitNow() }
        val answers = mutableListOf<Boolean>()
        // The callback records each answer. The assertion below expects exactly one.
        ImageSelectorPermissionListener(null).requestPermission(fragment, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)) { _, granted -> answers += granted }
        // The user allows photos and refuses the rest, which may be asked for again.
        val request = shadowOf(host).lastRequestedPermission
        // Only READ_MEDIA_IMAGES is granted. Every requested permission may be asked for again.
        shadowOf(host.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        request.requestedPermissions.forEach { shadowOf(host.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        // The results follow Android's codes: 0 for granted, -1 for denied.
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            request.requestedPermissions.map { if (it == Manifest.permission.READ_MEDIA_IMAGES) 0 else -1 }.toIntArray())
        idle()
        // A partial grant gives a single false, not one answer per permission.
        assertEquals(listOf(false), answers)
    }

    @Test
    fun permissionDialogsExplainTheRefusalAndOpenTheSettings() {
        val host = Robolectric.buildActivity(ThirdPushReceiveActivity::class.java).setup().get()
        val fragment = Fragment()
        host.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        // CAMERA has to pick the camera-specific title.
        PermissionDialog.request(fragment, "android.permission.CAMERA").show()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        fun text(id: Int) = dialog.findViewById<TextView>(id)!!.text.toString()
        assertEquals(host.getString(R.string.permission_never_ask_camera_title), text(R.id.permission_setting_dialog_title))
        // Confirming closes the dialog and opens the app's details page in the system settings.
        dialog.findViewById<TextView>(R.id.permission_setting_confirm_btn)!!.performClick()
        assertFalse(dialog.isShowing)
        val settings = shadowOf(host).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent names this package in a package: URI.
        assertEquals("package:com.dorribex.flutter_app", settings.dataString)

        // A null permission falls back to the storage text.
        PermissionDialog.request(fragment, null).show()
        idle()
        assertEquals(host.getString(R.string.permission_never_ask_storage_content),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.permission_setting_dialog_content)!!.text.toString())
    }
}
