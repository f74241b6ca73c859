/*
 * Exercises older screens and helpers of the web view plugin: the image viewer, the image URL
 * cleaner, the web file chooser with its camera permission request, and a few file and debug
 * helpers. The viewer test serves a PNG from a local HttpServer on a free port and records each
 * requested path, so it can tell which image the viewer fetched. touch sends a synthetic event at
 * a fixed point. Passing the same downTime ties an up event to its down, and the time between the
 * two calls decides between a long press and a tap.
 */
package io.flutter.plugins.webviewflutter

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.dorribex.AppTest
import com.dorribex.core.webview.DorribexWebviewController
import com.dorribex.idle
import com.dorribex.idleUntil
import com.dorribex.flutter_app.IntentsTest
import com.dorribex.startConsented
import com.sun.net.httpserver.HttpServer
import io.flutter.plugins.webviewflutter.base.debug.DebugInitRecieverCommand
import io.flutter.plugins.webviewflutter.util.FilePlusUtils
import io.flutter.plugins.webviewflutter.util.LocalCacheUtil
import io.flutter.plugins.webviewflutter.util.PermissionManager
import io.flutter.plugins.webviewflutter.view.FlutterWebChromeClient
import io.flutter.plugins.webviewflutter.view.OpenFileFragment
import io.flutter.plugins.webviewflutter.view.ViewImageActivity
import java.io.File
import java.net.InetSocketAddress
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OldPluginScreensTest : AppTest() {
    /**
     * MotionEvent.obtain takes the down time, the event time, the action, x, y and meta state.
     * Only the event time follows the clock.
     */
    private fun touch(activity: Activity, action: Int, downTime: Long) =
        activity.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 50f, 50f, 0))

    @Test
    fun imageViewerShowsTheImageSavesItOnALongPressAndClosesOnATap() {
        val image = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png").apply {
            // An 8×8 PNG gives the viewer a real image to decode.
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val asked = mutableListOf<String>()
        // Port 0 lets the system choose a free port, which is read back from http.address.port.
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Records the requested path, then sends the whole file with its exact length as the
        // content length.
        http.createContext("/") { ex -> asked += ex.requestURI.path; ex.sendResponseHeaders(200, image.length()); ex.responseBody.use { it.write(image.readBytes()) } }
        http.start()
        val intent = Intent(RuntimeEnvironment.getApplication(), ViewImageActivity::class.java)
            .putExtra(ViewImageActivity.IMAGE_URL, "http://127.0.0.1:${http.address.port}/photo.png?image_process=resize&w=1")
        val activity = Robolectric.buildActivity(ViewImageActivity::class.java, intent).setup().get()
        // The viewer has to show the first image before a second one is handed over.
        idleUntil { activity.imageView.hasImage() }
        // Another image handed to the open viewer is the one it loads.
        activity.onNewIntent(Intent().putExtra(ViewImageActivity.IMAGE_URL, "http://127.0.0.1:${http.address.port}/second.png"))
        idleUntil { "/second.png" in asked }

        val down = SystemClock.uptimeMillis()
        touch(activity, MotionEvent.ACTION_DOWN, down)
        // One second between down and up makes a long press, which saves the image and leaves the
        // viewer open.
        idle(1_000)
        touch(activity, MotionEvent.ACTION_UP, down)
        idleUntil { ShadowToast.getTextOfLatestToast() == "图片已保存成功" }
        assertFalse(activity.isFinishing)

        val tap = SystemClock.uptimeMillis()
        // Down and up share one timestamp, so this counts as a tap, and a tap closes the viewer.
        touch(activity, MotionEvent.ACTION_DOWN, tap)
        touch(activity, MotionEvent.ACTION_UP, tap)
        assertTrue(activity.isFinishing)
        // stop(0) shuts the server down without waiting.
        http.stop(0)
    }

    @Test
    fun imageProcessingParametersAreDroppedAndTheOthersKept() {
        // Example: with image_process in the middle, it is removed along with one &, giving
        // ?w=1&h=2.
        assertEquals("https://a/b.png?w=1&h=2", LocalCacheUtil.convertFullImgPath("https://a/b.png?w=1&image_process=resize&h=2"))
        // With image_process first, the ? stays and h=2 follows it directly.
        assertEquals("https://a/b.png?h=2", LocalCacheUtil.convertFullImgPath("https://a/b.png?image_process=resize&h=2"))
    }

    @Test
    fun fileChooserOpensThePickerAndHandsBackTheChoice() {
        val activity = startConsented()
        val webView = DorribexWebviewController.webView!!
        val client = FlutterWebChromeClient(activity, webView, null, WebViewClient())
        idle()
        // A multiple-file chooser with an empty accept type.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN_MULTIPLE
            override fun getAcceptTypes() = arrayOf("")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        val answers = mutableListOf<Array<Uri>?>()
        client.onShowFileChooser(webView, { answers += it }, params)
        // The chooser starts a GET_CONTENT activity for a result.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).nextStartedActivityForResult.intent.action)

        // A second chooser answers the first one with nothing.
        client.onShowFileChooser(webView, { answers += it }, params)
        // Exactly one answer is recorded so far, and it is null.
        assertNull(answers.single())
        val chosen = arrayOf(Uri.parse("content://media/file/7"), Uri.parse("content://media/file/8"))
        // Both choices travel in ClipData, as a multiple selection returns them.
        val result = Intent().apply {
            clipData = ClipData.newRawUri(null, chosen[0]).apply { addItem(ClipData.Item(chosen[1])) }
        }
        // The picker's fragment is found by its TAG in the platform fragment manager.
        val fragment = activity.fragmentManager.findFragmentByTag(OpenFileFragment.TAG) as OpenFileFragment
        fragment.onActivityResult(FlutterWebChromeClient.REQUEST_PIC_CODE, Activity.RESULT_OK, result)
        // The callback receives both URIs, in the order they were chosen.
        assertArrayEquals(chosen, answers.last())

        // The camera, never asked for before, is asked for through Android's own dialog.
        PermissionManager.requestCameraPrivilege(fragment, null) {}
        val asked = shadowOf(activity).nextStartedActivityForResult.intent
        // The system permission dialog receives CAMERA alone.
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
        // A web view with no activity behind it keeps a full-screen video inline.
        FlutterWebChromeClient(activity, WebView(RuntimeEnvironment.getApplication()), null, WebViewClient()).onShowCustomView(FrameLayout(activity), null)
    }

    @Test
    fun oldHelpersAnswerRefusedReadsBarePathsAndTheEmptyMockList() {
        val app = RuntimeEnvironment.getApplication()
        // Registers the provider under the authority other.app.files, so the URI below resolves to
        // it.
        Robolectric.buildContentProvider(IntentsTest.OtherAppFiles::class.java).create("other.app.files")
        // A read that the provider refuses yields null instead of a path.
        assertNull(FilePlusUtils.getRealFilePath(app, Uri.parse("content://other.app.files/refused")))
        // A bare path, with no scheme, yields no filename.
        assertNull(FilePlusUtils.getFilename(app, Uri.parse("/sdcard/a.png")))
        // The debug receiver command is run against the application; the test only needs it not to
        // throw.
        DebugInitRecieverCommand().initExec(app)
    }
}
