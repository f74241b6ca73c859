// Stand-in for the Flutter embedding's BinaryMessenger (the Flutter engine can't be had here).
// It carries channel messages in-process: the platform side registers handlers through
// MethodChannel/EventChannel, and whoever plays the Dart side calls dartCall/dartListen and
// receives platform-to-Dart calls through setDartMethodHandler.
package io.flutter.plugin.common

class BinaryMessenger {
    internal val methodHandlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()
    internal val streamHandlers = mutableMapOf<String, EventChannel.StreamHandler>()
    private val dartMethodHandlers = mutableMapOf<String, (MethodCall, MethodChannel.Result?) -> Unit>()

    /** The Dart side calls a method on the platform side of [channel]; [result] gets the answer. */
    fun dartCall(channel: String, method: String, arguments: Any?, result: MethodChannel.Result) {
        val handler = methodHandlers[channel] ?: return result.notImplemented()
        handler.onMethodCall(MethodCall(method, arguments), result)
    }

    /** The Dart side starts listening on the event [channel]; events reach [sink]. */
    fun dartListen(channel: String, arguments: Any?, sink: EventChannel.EventSink) {
        streamHandlers[channel]?.onListen(arguments, sink)
    }

    fun dartCancel(channel: String, arguments: Any?) {
        streamHandlers[channel]?.onCancel(arguments)
    }

    /** What the Dart side answers when the platform invokes a method on [channel]. */
    fun setDartMethodHandler(channel: String, handler: ((MethodCall, MethodChannel.Result?) -> Unit)?) {
        if (handler == null) dartMethodHandlers.remove(channel) else dartMethodHandlers[channel] = handler
    }

    internal fun sendToDart(channel: String, call: MethodCall, result: MethodChannel.Result?) {
        val handler = dartMethodHandlers[channel] ?: return result?.notImplemented() ?: Unit
        handler(call, result)
    }
}
