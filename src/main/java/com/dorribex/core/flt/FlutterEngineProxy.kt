/*
 * Bridges a Flutter engine to native services over one method channel and one event channel. The
 * handler that init installs dispatches each Dart call by method name. Each handler checks its
 * arguments, then works with the event bus, the host activity, the crash reporter or the app
 * config, and replies through the result. Topic subscriptions made from Dart are kept as bus
 * subscription IDs. Bus callbacks push each payload to Dart through the event sink, which is set
 * only while Dart listens. shutdown unsubscribes every stored ID and detaches both handlers.
 */
package com.dorribex.core.flt

import android.content.Context
import android.util.Log
import com.aliyun.emas.apm.crash.ApmCrashAnalysis
import com.dorribex.core.eventbus.EventBus
import com.dorribex.flutter_app.MainActivity
import com.dorribex.flutter_app.config.AppEnvironment
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import unnamed.ToastUtils

/**
 * 单一职责代理：处理UI事件、系统操作和外部服务透传
 */
class FlutterEngineProxy(
    val context: Context,
    val engine: FlutterEngine,
    private val eventBus: EventBus,
    val appEnvironment: AppEnvironment
) : EventChannel.StreamHandler {
    private val TAG = "FlutterEngineProxy"

    /**
     * Both channels use the engine's binary messenger, and Dart can reach them only under these
     * exact names.
     */
    private val methodChannel = MethodChannel(engine.dartExecutor.binaryMessenger, "com.dorribex.proxy.method")
    private val eventChannel = EventChannel(engine.dartExecutor.binaryMessenger, "com.dorribex.proxy.event")

    /**
     * Set by onListen and cleared by onCancel. While it is null, sendEvent's safe call sends
     * nothing, so events are dropped.
     */
    private var eventSink: EventChannel.EventSink? = null
    /**
     * SupervisorJob keeps a failure in one launched coroutine from cancelling the others.
     */
    private val scope = CoroutineScope(
        Dispatchers.Default + SupervisorJob()
    )

    // Store subscription IDs for each topic
    private val subscriptions = mutableMapOf<String, MutableList<String>>()

    /**
     * Kotlin runs property initialisers and init blocks in declaration order, so the channel
     * fields above already exist when this block runs.
     */
    init {
        setupMethodChannel()
        setupEventChannel()
    }

    // 设置方法通道
    private fun setupMethodChannel() {
        // Names not listed here get notImplemented, which Dart receives as a
        // MissingPluginException.
        methodChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                "showToast" -> handleShowToast(call, result)
                "reportException" -> handleReportException(call, result)
                "setBottomNavVisible" -> handleBottomNavVisible(call, result)
                "closePage" -> handleClosePage(call, result)
                "publish" -> handlePublish(call, result)
                "subscribe" -> handleSubscribe(call, result)
                "unsubscribe" -> handleUnsubscribe(call, result)
                "getAppConfig" -> handleGetAppConfig(call, result)
                else -> result.notImplemented()
            }
        }
    }

    // 设置事件通道(接收来自Flutter事件通道)
    private fun setupEventChannel() {
        eventChannel.setStreamHandler(this)
    }

    // 处理来自Flutter的订阅请求
    private fun handleSubscribe(call: MethodCall, result: MethodChannel.Result) {
        val topic = call.argument<String>("topic") ?: run {
            result.error("INVALID_ARGUMENTS", "Topic is required", null)
            return
        }

        // A missing flag means false, and the value is handed unchanged to eventBus.subscribe.
        val useCache = call.argument<Boolean>("useCache") ?: false

        // If already subscribed, don't subscribe again
        if (subscriptions.containsKey(topic) && subscriptions[topic]?.isNotEmpty() == true) {
            result.success(true)
            return
        }

        // Subscribe to the topic and store subscription ID. Main.immediate runs this at once on the
        // platform thread that called, so the check above and the store below can't interleave
        // with another call, and the reply is made on that thread as the embedding requires.
        scope.launch(Dispatchers.Main.immediate) {
            // The returned ID is what handleUnsubscribe and shutdown later pass to
            // eventBus.unsubscribe.
            val subscriptionId = eventBus.subscribe(topic, useCache) { data ->
                sendEvent(topic, data)
            }

            // The list is created on the first subscription to a topic.
            if (subscriptions[topic] == null) {
                subscriptions[topic] = mutableListOf()
            }
            subscriptions[topic]?.add(subscriptionId)

            result.success(true)
        }
    }

    // 处理取消订阅请求
    private fun handleUnsubscribe(call: MethodCall, result: MethodChannel.Result) {
        val topic = call.argument<String>("topic") ?: run {
            result.error("INVALID_ARGUMENTS", "Topic is required", null)
            return
        }

        // Cancel all subscriptions for this topic
        subscriptions[topic]?.forEach { subscriptionId ->
            eventBus.unsubscribe(subscriptionId)
        }
        // Removing the key lets a later subscribe to the same topic register again. Unsubscribing
        // from a topic with no stored IDs still replies true.
        subscriptions.remove(topic)
        result.success(true)
    }

    private fun handlePublish(call: MethodCall, result: MethodChannel.Result) {
        val topic = call.argument<String>("topic") ?: run {
            result.error("INVALID_ARGUMENTS", "Topic is required", null)
            return
        }

        val data = call.argument<Map<String, Any>>("data") ?: run {
            result.error("INVALID_ARGUMENTS", "Data is required", null)
            return
        }

        val useCache = call.argument<Boolean>("useCache") ?: false

        // The reply is made on the platform thread, as the embedding requires.
        scope.launch(Dispatchers.Main.immediate) {
            try {
                eventBus.publish(topic, data, useCache)
                result.success(true)
            } catch (e: Exception) {
                // The exception's text is passed as the error details to Dart; the codec can't
                // encode the exception itself.
                result.error("PUBLISH_FAILED", "Failed to publish event", e.toString())
            }
        }
    }

    private fun handleShowToast(call: MethodCall, result: MethodChannel.Result) {
        val message = call.argument<String>("message")
        if (message == null) {
            result.error("INVALID_ARGUMENTS", "Message is required", null)
            return
        }

        val type = call.argument<String>("type")
        // A missing duration defaults to 2.0. toInt truncates, so 2.7 becomes 2.
        val length = call.argument<Double>("duration") ?: 2.0

        // Duration is passed to ToastUtils as whole units
        ToastUtils.showToast(context = context, message, length.toInt())
        result.success(true)
    }

    private fun handleBottomNavVisible(call: MethodCall, result: MethodChannel.Result) {
        val visible = call.argument<Boolean>("visible")
        // The context must be a MainActivity, because the cast below needs it to reach the
        // activity's view model.
        if (visible != null) {
            (context as MainActivity).appViewModel.setFlutterBottomNavVisible(visible)
            result.success(true)
        } else {
            result.error("INVALID_ARGUMENTS", "Visible flag is required", null)
        }
    }

    private fun handleGetAppConfig(call: MethodCall, result: MethodChannel.Result) {
        // The config is converted on every call, so Dart gets the values current at that moment.
        val args = appEnvironment.config.toFlutterArgs()
        result.success(args)
    }

    private fun handleReportException(call: MethodCall, result: MethodChannel.Result) {
        val reason = call.argument<String>("reason") ?: run {
            result.error("INVALID_ARGUMENTS", "Reason is required", null)
            return
        }

        val stackTrace = call.argument<String>("stackTrace") ?: run {
            result.error("INVALID_ARGUMENTS", "Stack trace is required", null)
            return
        }

        // Log the exception with the provided format
        Log.e(TAG, "Flutter error: $reason\n$stackTrace")


        // The RuntimeException is built here on the native side, so its own stack trace is native.
        // The Dart trace reaches the crash service only inside the message.
        ApmCrashAnalysis.getInstance()
            .recordException(RuntimeException("Flutter error: $reason\n$stackTrace"))
        result.success(true)
    }

    private fun handleClosePage(call: MethodCall, result: MethodChannel.Result){
        (context as MainActivity).navController.navigateBack()
        result.success(true)
    }

    // 发送事件到Flutter
    private fun sendEvent(topic: String, data: Any?) {
        // Dispatchers.Main queues the send on the main thread, where the sink is used, whatever
        // thread the bus callback ran on.
        scope.launch(Dispatchers.Main) {
            eventSink?.success(
                mapOf(
                    "type" to "event",
                    "topic" to topic,
                    "data" to data
                )
            )
        }
    }

    // 发送方法调用到Flutter
    fun invokeMethod(method: String, arguments: Any?, result: MethodChannel.Result? = null) {
        // With a null result, any reply from Dart is discarded.
        methodChannel.invokeMethod(method, arguments, result)
    }

    /**
     * Delegates entirely to shutdown.
     */
    fun cleanup() {
        shutdown()
    }


    // Release all subscriptions and channel handlers
    fun shutdown() {
        Log.i(TAG, "Shutting down FlutterEngineProxy")

        // Cancel all subscriptions
        subscriptions.forEach { (topic, subscriptionIds) ->
            subscriptionIds.forEach { subscriptionId ->
                eventBus.unsubscribe(subscriptionId)
            }
            Log.i(TAG, "Cancelled subscriptions for topic: $topic")
        }
        // Clearing the map means a second shutdown does not unsubscribe the same IDs again.
        subscriptions.clear()

        // Clear method/event channel handlers
        methodChannel.setMethodCallHandler(null)
        // Detaching the stream handler does not null eventSink. Callbacks already queued by
        // sendEvent may still try to send.
        eventChannel.setStreamHandler(null)

        Log.i(TAG, "FlutterEngineProxy shutdown completed")
    }


    /**
     * Only one sink is held. A new listen replaces the earlier one, and later events go to the
     * newest listener.
     */
    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        this.eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        this.eventSink = null
    }
}
