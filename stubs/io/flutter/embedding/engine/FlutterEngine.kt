// Stand-in for the Flutter engine (a host that can't be had here): it keeps what the app gives
// it (initial route, entrypoint and its arguments) and the view and activity attached to it.
package io.flutter.embedding.engine

import android.app.Activity
import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngine internal constructor(val initialRoute: String?) {
    val dartExecutor = DartExecutor()
    var attachedActivity: Activity? = null
    var isDestroyed = false
        private set

    fun destroy() {
        isDestroyed = true
        attachedActivity = null
    }
}
