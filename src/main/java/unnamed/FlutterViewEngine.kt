package unnamed

import android.app.Activity
import io.flutter.embedding.android.FlutterView
import io.flutter.embedding.engine.FlutterEngine

/**
 * Joins a FlutterView to an engine for as long as the view is shown, and the engine to the
 * hosting activity; detach undoes both and leaves the engine running for later reuse.
 */
class FlutterViewEngine(val engine: FlutterEngine) {
    private var flutterView: FlutterView? = null

    fun attachToActivity(activity: Activity) {
        engine.attachedActivity = activity
    }

    fun attach(activity: Activity, flutterView: FlutterView) {
        if (engine.attachedActivity !== activity) attachToActivity(activity)
        flutterView.attachToFlutterEngine(engine)
        this.flutterView = flutterView
    }

    fun detach() {
        flutterView?.detachFromFlutterEngine()
        flutterView = null
        engine.attachedActivity = null
    }
}
