/*
 * Delivers Android intents to MainActivity (text and video shares, deep links and opened pushes)
 * and checks where navigation lands. It also checks what the Flutter share engine and the page
 * WebView receive, and that the notification badge resets. A share opens the Flutter share screen
 * with its content JSON-encoded into the engine's initial route. A deep link or push opens the doc
 * route and makes the page navigate through evaluated JavaScript. A content provider for another
 * app's files lets one test check which thread reads a shared stream.
 */
package com.dorribex.flutter_app

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.popup.PopupNotifyClick
import com.dorribex.AppTest
import com.dorribex.core.eventbus.EventBus
import com.dorribex.core.flt.FlutterEngineManager
import com.dorribex.core.sdk.push.AliPushMessageReceiver
import com.dorribex.core.sdk.push.ThirdPushReceiveActivity
import com.dorribex.core.webview.DorribexWebviewController
import com.dorribex.deliver
import com.dorribex.idle
import com.dorribex.idleUntil
import com.dorribex.startConsented
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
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

@RunWith(RobolectricTestRunner::class)
class IntentsTest : AppTest() {
    /**
     * Null until the nav graph has a current destination.
     */
    private fun route(activity: MainActivity) = activity.navController.getNavController()?.currentDestination?.route
    /**
     * A getter, so the URL is read from `server` at each use rather than when the test instance is
     * built.
     */
    private val pageUrl get() = "${server.url}/web/page-weekly"

    /** The page's navigate call that the app evaluated last, if any. */
    private fun lastJs() = shadowOf(DorribexWebviewController.webView!!).lastEvaluatedJavascript.orEmpty()

    @Test
    fun sharedTextOpensTheFlutterShareScreen() {
        val activity = startConsented()
        deliver(activity, Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "a note to keep"))
        idleUntil { route(activity) == "share?params={params}" }
        val engine = GlobalContext.get().get<FlutterEngineManager>().getEngineProxy("/share")!!.engine
        // Everything after "params=" is the URL-encoded JSON of the shared content.
        val params = Uri.decode(engine.initialRoute!!.substringAfter("params="))
        assertEquals("a note to keep", JSONObject(params).getString("text"))
        // Identity check: the share engine is attached to this very activity.
        assertTrue(engine.attachedActivity === activity)
    }

    /** Another app's files, served by its provider, which notes a read on the main thread and refuses "refused". */
    class OtherAppFiles : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            // Sticky: once any read runs on the main thread, the flag stays true until the test
            // resets it.
            readOnMain = readOnMain || Looper.getMainLooper().isCurrentThread
            // A URI whose last segment is "refused" throws SecurityException the way a provider
            // denying access would.
            if (uri.lastPathSegment == "refused") throw SecurityException("not shared with this app")
            // Serves a real file whose content is the URI path; for clip.mp4 that is
            // filesDir/other/clip.mp4 holding "/clip.mp4".
            val file = File(context!!.filesDir, "other${uri.path}").apply { parentFile!!.mkdirs(); writeText(uri.path!!) }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        }
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        /**
         * Kept in the companion so that the test can read it whichever provider instance served
         * the read.
         */
        companion object { var readOnMain = false }
    }

    @Test
    fun aSharedVideoIsCopiedOffTheMainThread() {
        val activity = startConsented()
        // Registers the provider under the authority used in the shared URI below.
        Robolectric.buildContentProvider(OtherAppFiles::class.java).create("other.app.files")
        // Reset after registration and before the share, so only reads caused by this share count.
        OtherAppFiles.readOnMain = false
        deliver(activity, Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://other.app.files/clip.mp4")))
        idleUntil { route(activity) == "share?params={params}" }
        // The copy made for the share screen never read the stream on the main thread.
        assertFalse(OtherAppFiles.readOnMain)
    }

    @Test
    fun aColdStartByAShareIsHandledOnceHomeIsReached() {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "from another app")
            .setClassName("com.dorribex.flutter_app", MainActivity::class.java.name)
        // The share is the launch intent itself; the share screen opens only after home has been
        // reached.
        val activity = startConsented(intent)
        idleUntil { route(activity) == "share?params={params}" }
    }

    @Test
    fun deepLinkOpensOnlyThisAppsPages() {
        val activity = startConsented()
        val link = { url: String -> Intent(Intent.ACTION_VIEW, Uri.parse("dorribex://client/page/home?open_url=${Uri.encode(url)}")) }
        // A link to another host is ignored: after half a second of idling the route is still
        // home.
        deliver(activity, link("https://elsewhere.example/page-weekly"))
        idle(500)
        assertEquals("home", route(activity))

        var switched: Any? = null
        // Subscribed before the link arrives; the weekly page belongs to space-team, so opening it
        // first switches the workspace through this topic.
        GlobalContext.get().get<EventBus>().subscribe("sync/workspace/create") { switched = it["spaceId"] }
        deliver(activity, link(pageUrl))
        idleUntil { route(activity) == "dorribexDoc" && switched != null }
        assertEquals("space-team", switched)
        assertTrue(lastJs(), "\"method\":\"navigate\"" in lastJs() && "page-weekly?inApp=1\\u0026isTablet=0" in lastJs().replace("&", "\\u0026"))
    }

    @Test
    fun aVendorPushOpenedWithTheAppNotRunningStartsItOnThePushsPage() {
        val app = RuntimeEnvironment.getApplication()
        val vendor = Robolectric.buildActivity(ThirdPushReceiveActivity::class.java, Intent(app, ThirdPushReceiveActivity::class.java)
            .putExtra(PopupNotifyClick.EXTRA_TITLE, "周会").putExtra(PopupNotifyClick.EXTRA_MAP, """{"jumpUrl":"$pageUrl"}""")).setup().get()
        // The vendor activity finishes itself after handing off to the main activity.
        assertTrue(vendor.isFinishing)
        // Cold-starts the app from the intent the vendor activity started.
        val activity = startConsented(shadowOf(vendor).nextStartedActivity)
        // The page may be reached either through a navigate call or through the WebView's
        // initially loaded URL, so both are searched.
        idleUntil { route(activity) == "dorribexDoc" && "page-weekly" in lastJs() + shadowOf(DorribexWebviewController.webView!!).lastLoadedUrl }
        // The back stack is home with the doc screen on top, so pressing back from the push's page
        // returns home.
        assertEquals(listOf("home", "dorribexDoc"), activity.navController.getNavController()!!.currentBackStack.value.mapNotNull { it.destination.route })
    }

    @Test
    fun openedPushesNavigateAndTheNotificationPageResetsTheBadge() {
        val activity = startConsented()
        val app = RuntimeEnvironment.getApplication()
        // A push without a link leaves home as it is.
        AliPushMessageReceiver().onReceive(app, Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED).putExtra(MessageReceiver.EXTRA_MAP, "{}"))
        // Both real time and looper time pass so that any asynchronous handling can finish before
        // the route is checked.
        Thread.sleep(300); idle(500)
        assertEquals("home", route(activity))
        AliPushMessageReceiver().onReceive(app, Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED)
            .putExtra(MessageReceiver.EXTRA_TITLE, "周会").putExtra(MessageReceiver.EXTRA_MAP, """{"jumpUrl":"$pageUrl"}"""))
        idleUntil { route(activity) == "dorribexDoc" }

        // The vendor channel opens its own activity with the same extras.
        activity.navController.navigateBack()
        idleUntil { route(activity) == "home" }
        Robolectric.buildActivity(ThirdPushReceiveActivity::class.java, Intent(app, ThirdPushReceiveActivity::class.java)
            .putExtra(PopupNotifyClick.EXTRA_TITLE, "周会").putExtra(PopupNotifyClick.EXTRA_MAP, """{"jumpUrl":"$pageUrl"}""")).setup()
        idleUntil { route(activity) == "dorribexDoc" }

        // The badge is set to 3 first, so reaching 0 shows that the notification page event reset
        // it.
        PushServiceFactory.getCloudPushService().setBadgeNum(app, 3)
        runBlocking { GlobalContext.get().get<EventBus>().publish("user/action", mapOf("page" to "notification")) }
        idleUntil { PushServiceFactory.getCloudPushService().badgeNum == 0 }
    }
}
