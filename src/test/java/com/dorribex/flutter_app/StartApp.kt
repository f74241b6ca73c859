/*
 * Starts MainActivity from an intent chosen by the start.intent property, waits past the splash
 * route until something is visible, and dumps the screen. The dump holds the route, the visible
 * texts, the shared web view's last loaded URL and a PNG of the window. If the first screen offers
 * 同意, it is tapped and a second dump follows.
 */
package com.dorribex.flutter_app

import com.dorribex.AppTest
import com.dorribex.clickText
import com.dorribex.idle
import com.dorribex.idleUntil
import com.dorribex.visibleTexts

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import com.dorribex.core.webview.DorribexWebviewController
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The start command (README): starts the app as Android would, under Robolectric, against the
 * API stand-in. -Dstart.intent takes a deep link (scheme://...) or a text to share instead of the
 * launcher intent. Prints what each screen shows and saves target/start-N.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w393dp-h851dp-xxhdpi")
class StartApp : AppTest() {
    @Test
    fun start() {
        // A blank property counts as absent.
        val given = System.getProperty("start.intent")?.takeIf { it.isNotBlank() }
        // For example, an input containing :// becomes a VIEW intent with that URI, and an input
        // such as hello becomes a plain-text SEND. setClassName pins the intent to MainActivity in
        // either case.
        val intent = when {
            given == null -> Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            "://" in given -> Intent(Intent.ACTION_VIEW, Uri.parse(given))
            else -> Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, given)
        }.setClassName("com.dorribex.flutter_app", MainActivity::class.java.name)
        println("API stand-in at ${server.url}; starting with $intent")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The splash route is passed first, because the texts checked next belong to the screen
        // after it.
        idleUntil { activity.navController.getNavController()?.currentDestination?.route != "splash" }
        idleUntil { visibleTexts(activity).isNotEmpty() }
        show(activity, 1)
        if ("同意" in visibleTexts(activity)) {
            println("Tapping 同意 (agree)")
            clickText(activity, "同意")
            // One second of idling lets the tap take effect before the second dump.
            idle(1000)
            show(activity, 2)
        }
    }

    private fun show(activity: Activity, index: Int) {
        val main = activity as MainActivity
        println("---- screen $index: route ${main.navController.getNavController()?.currentDestination?.route}")
        visibleTexts(activity).forEach { println("  $it") }
        DorribexWebviewController.webView?.let { println("  [web page] ${shadowOf(it).lastLoadedUrl}") }
        val root = activity.window.decorView
        // The bitmap takes the decor view's size, which setup has already laid out, and the view
        // is drawn into it.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start-$index.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screenshot: ${file.absolutePath}")
    }
}
