/*
 * Plays Dart's side of the Flutter proxy channels through each engine's binary messenger. It
 * checks how FlutterEngineManager's proxies answer method calls, forward EventBus topics to Dart
 * and shut down. Method calls go out with dartCall and are awaited by polling an Answer until its
 * value leaves the sentinel. Events are caught by a sink registered with dartListen before any
 * subscribe. Further tests tie engine lifetime to navigation, check back handling at the home
 * route, and check that one native call from the manager reaches every live engine.
 */
package com.dorribex.core

import android.net.Uri
import android.os.Looper
import com.dorribex.AppTest
import com.dorribex.core.eventbus.EventBus
import com.dorribex.core.flt.FlutterEngineManager
import com.dorribex.core.webview.DorribexWebviewController
import com.dorribex.core.webview.WebBridge
import com.dorribex.idleUntil
import com.dorribex.startConsented
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The Dart side of the proxy channels is played through the in-process messenger. */
@RunWith(RobolectricTestRunner::class)
class FlutterChannelTest : AppTest() {
    /** Dart's side of a call; the embedding takes answers on the main thread only. */
    private class Answer : MethodChannel.Result {
        /**
         * Sentinel that the waits poll against; any answer, even null, replaces it.
         */
        var value: Any? = "unanswered"
        /**
         * An answer given off the main thread is stored as a marker string, so an assertion on the
         * expected value fails instead of passing.
         */
        private fun answer(v: Any?) { value = if (Looper.getMainLooper().isCurrentThread) v else "answered off the main thread" }
        override fun success(result: Any?) = answer(result)
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = answer("error:$errorCode")
        override fun notImplemented() = answer("notImplemented")
    }

    @Test
    fun dartCallsReachTheProxyAndBusEventsReachDart() {
        val activity = startConsented()
        val manager = GlobalContext.get().get<FlutterEngineManager>()
        // The route carries a query, yet getEngineProxy finds the proxy by the path alone,
        // "/share".
        val proxy = manager.createEngineProxy(activity, initialRoute = "/share?params=x")
        assertEquals(proxy, manager.getEngineProxy("/share"))
        val messenger = proxy.engine.dartExecutor.binaryMessenger
        fun call(method: String, args: Any?) = Answer().also {
            messenger.dartCall("com.dorribex.proxy.method", method, args, it)
            // Waits for the proxy to answer; a call that never answers would keep this loop
            // waiting.
            idleUntil { it.value != "unanswered" }
        }

        // substringBeforeLast(':') drops the port, so only the scheme and host are compared,
        // whatever port follows.
        assertEquals("http://127.0.0.1", (call("getAppConfig", null).value as Map<*, *>)["apiDomain"].toString().substringBeforeLast(':'))
        assertEquals(true, call("showToast", mapOf("message" to "hello", "duration" to 2.0)).value)
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
        // A subscribe without a topic is answered with an INVALID_ARGUMENTS error instead of
        // succeeding.
        assertEquals("error:INVALID_ARGUMENTS", call("subscribe", emptyMap<String, Any>()).value)
        assertEquals("notImplemented", call("unknown", null).value)

        val events = mutableListOf<Any?>()
        // The sink is registered before any subscribe so that no event can be missed; errors and
        // end of stream are ignored.
        messenger.dartListen("com.dorribex.proxy.event", null, object : EventChannel.EventSink {
            override fun success(event: Any?) { events += event }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun endOfStream() {}
        })
        // Two subscribes in a row subscribe once.
        val first = Answer().also { messenger.dartCall("com.dorribex.proxy.method", "subscribe", mapOf("topic" to "space/change"), it) }
        assertEquals(true, call("subscribe", mapOf("topic" to "space/change")).value)
        // The first call's answer is read only after the second call has been idled through.
        // events.single() below then shows that one publish yields one event, not one per
        // subscribe.
        assertEquals(true, first.value)
        assertEquals(true, call("publish", mapOf("topic" to "space/change", "data" to mapOf("id" to "space-team"))).value)
        idleUntil { events.isNotEmpty() }
        // Each forwarded event reaches Dart wrapped in a map with type "event", the topic and the
        // published data.
        assertEquals(mapOf("type" to "event", "topic" to "space/change", "data" to mapOf("id" to "space-team")), events.single())

        assertEquals(true, call("setBottomNavVisible", mapOf("visible" to false)).value)
        // The Dart call writes straight into the activity's view model flag.
        assertEquals(false, activity.appViewModel.fltNavVisible.value)
        assertEquals(true, call("unsubscribe", mapOf("topic" to "space/change")).value)
        // Publishes on the EventBus directly after the unsubscribe; the count staying at one shows
        // the proxy no longer forwards the topic.
        runBlocking { GlobalContext.get().get<EventBus>().publish("space/change", mapOf("id" to "space-personal")) }
        // Lets any queued delivery run before the count is checked.
        idleUntil { true }
        assertEquals(1, events.size)
    }

    @Test
    fun leavingAFlutterPageShutsItsEngineAndChannelsDown() {
        val activity = startConsented()
        activity.navController.navigateTo("share?params=${Uri.encode("""{"type":"text","text":"x"}""")}")
        // The destination route is the pattern with its placeholder, not the concrete encoded
        // JSON.
        idleUntil { activity.navController.getNavController()?.currentDestination?.route == "share?params={params}" }
        val engine = GlobalContext.get().get<FlutterEngineManager>().getEngineProxy("/share")!!.engine
        activity.navController.navigateBack()
        // Popping the share screen destroys its engine.
        idleUntil { engine.isDestroyed }
        val answer = Answer()
        engine.dartExecutor.binaryMessenger.dartCall("com.dorribex.proxy.method", "subscribe", mapOf("topic" to "space/change"), answer)
        // After destruction the call is answered notImplemented right away, with no idling, since
        // no handler is left on the channel.
        assertEquals("notImplemented", answer.value)
    }

    @Test
    fun atTheRootBackLeavesTheAppWhileThePageAndDartKeepHome() {
        val activity = startConsented() // logged out: home is the document screen
        // With its history cleared the WebView can't go back, so the page's go-back request falls
        // through to the app at the root.
        val webView = DorribexWebviewController.webView!!.apply { clearHistory() }
        (shadowOf(webView).getJavascriptInterface("WebBridge") as WebBridge)
            .postMessage("""{"type":"request","messageId":"g1","method":"web/go-back","data":null}""")
        // Waits until the page has been answered for request g1.
        idleUntil { "handleNativeResponse('g1'" in shadowOf(webView).lastEvaluatedJavascript.orEmpty() }
        val answer = Answer()
        GlobalContext.get().get<FlutterEngineManager>().createEngineProxy(activity, initialRoute = "/nav")
            .engine.dartExecutor.binaryMessenger.dartCall("com.dorribex.proxy.method", "closePage", null, answer)
        // closePage is answered true even though home is already the root.
        idleUntil { answer.value == true }
        assertTrue(activity.navController.isHomeRoute())
        activity.onBackPressedDispatcher.onBackPressed()
        // At home, back moves the task to the background instead of popping a screen, and the
        // route stays home.
        assertTrue(shadowOf(activity).isTaskMovedToBack && activity.navController.isHomeRoute())
    }

    @Test
    fun nativeCallsReachEveryEngineAndEnginesCarryTheEnvironment() {
        val activity = startConsented()
        val manager = GlobalContext.get().get<FlutterEngineManager>()
        val received = mutableListOf<String>()
        for (route in listOf("/nav", "/share")) {
            val engine = manager.createEngineProxy(activity, initialRoute = route).engine
            assertTrue(engine.dartExecutor.isExecutingDart)
            // Each engine starts with the prod environment passed as a dart-define entrypoint
            // argument.
            assertEquals(listOf("--dart-define", "APP_ENV=prod"), engine.dartExecutor.entrypointArgs)
            // Replaces Dart's handler on each engine so every native call is recorded with the
            // route of the engine that got it.
            engine.dartExecutor.binaryMessenger.setDartMethodHandler("com.dorribex.proxy.method") { call, _ -> received += "$route:${call.method}" }
        }
        // Invoking the manager sends the method to every engine. The expected list also fixes the
        // order: engines are reached in the order they were created.
        manager("theme/change", "dark")
        assertEquals(listOf("/nav:theme/change", "/share:theme/change"), received)
    }
}
