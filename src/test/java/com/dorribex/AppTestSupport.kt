package com.dorribex

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import android.content.Intent
import com.dorribex.core.webview.DorribexWebviewController
import com.dorribex.flutter_app.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import com.dorribex.stub.api.ApiStubServer
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import org.junit.After
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf

/**
 * Base of the Robolectric tests: each test gets a fresh API stand-in, which the app's domain
 * settings point at before the Application starts Koin; the test stops both.
 */
abstract class AppTest {
    init { resumeComposeDispatcher() }

    val server: ApiStubServer = ApiStubServer().start().also {
        System.setProperty("dorribex.apiDomain", it.url)
        System.setProperty("dorribex.dorribexDomain", "${it.url}/web")
    }

    @After
    fun stopApp() {
        DorribexWebviewController.destroy()
        stopKoin()
        server.stop()
    }
}

/**
 * Robolectric empties the main looper between tests. When Compose's UI dispatcher had just posted
 * its dispatch, that post is lost and the dispatcher would wait for it forever: post it again.
 */
private fun resumeComposeDispatcher() {
    val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    val callback = ReflectionHelpers.getField<Any>(dispatcher, "dispatchCallback")
    if (ReflectionHelpers.getField(dispatcher, "scheduledTrampolineDispatch")) Handler(Looper.getMainLooper()).post(callback as Runnable)
    if (ReflectionHelpers.getField(dispatcher, "scheduledFrameDispatch")) dispatcher.choreographer.postFrameCallback(callback as Choreographer.FrameCallback)
}

/**
 * Starts MainActivity from [intent] (the launcher by default), on a run where consent was given
 * and, with a [token], the user is logged in.
 */
fun startConsented(intent: Intent? = null, token: String? = null): MainActivity {
    RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", 0).edit()
        .putBoolean("flutter.hasReadPolicy", true).putString("flutter.cookie", token).commit()
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    idleUntil { activity.navController.getNavController()?.currentDestination?.route.let { it != null && it != "splash" } }
    return activity
}

/** Hands [intent] to the running activity as Android does for a singleTask activity. */
fun deliver(activity: Activity, intent: Intent) {
    ReflectionHelpers.callInstanceMethod<Unit>(activity, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent::class.java, intent))
}

fun idle(millis: Long = 0) {
    val looper = shadowOf(Looper.getMainLooper())
    if (millis > 0) looper.idleFor(Duration.ofMillis(millis)) else looper.idle()
}

/**
 * Runs the main looper until [done], also letting real time pass: coroutine delays in Compose
 * effects run on the default executor's real clock.
 */
fun idleUntil(timeoutMillis: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        idle(100)
        if (done()) return
        check(System.currentTimeMillis() < end) { "condition not reached in $timeoutMillis ms" }
        Thread.sleep(20)
    }
}

private fun composeRoots(view: View, out: MutableList<ViewRootForTest> = mutableListOf()): List<ViewRootForTest> {
    if (view is ViewRootForTest) out += view
    if (view is ViewGroup) for (i in 0 until view.childCount) composeRoots(view.getChildAt(i), out)
    return out
}

/** A layout pass over the window, as a frame would run it, so embedded Android views get their size. */
private fun layOut(root: View) {
    if (root.width == 0 || root.height == 0) return
    root.measure(View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.EXACTLY))
    root.layout(root.left, root.top, root.right, root.bottom)
}

/** Every window's views: the activity's, and dialogs' and bottom sheets' of their own. */
private fun windowViews(): List<View> =
    ReflectionHelpers.getField<List<View>>(android.view.WindowManagerGlobal.getInstance(), "mViews").toList()

fun nodes(activity: Activity, merged: Boolean = false): List<SemanticsNode> =
    (listOf(activity.window.decorView) + windowViews()).distinct().onEach(::layOut).flatMap { composeRoots(it) }.flatMap {
        it.measureAndLayoutForTest() // lazy lists compose their items while they are measured
        it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = merged)
    }

/** The texts and content descriptions of the visible Compose nodes. */
fun visibleTexts(activity: Activity): List<String> = nodes(activity).flatMap { node ->
    node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
}

/** Clicks the clickable node that shows [text] (or is described by it), as a tap would. */
fun clickText(activity: Activity, text: String) {
    val node = nodes(activity, merged = true).first { n ->
        n.config.getOrNull(SemanticsActions.OnClick) != null &&
            (n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).any { it == text }
    }
    node.config[SemanticsActions.OnClick].action!!.invoke()
    idle()
}
