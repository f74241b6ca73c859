// Stand-in for the Flutter embedding's FlutterView: a plain View that shows which engine (by its
// initial route) it is attached to, since no Flutter UI can be rendered here.
package io.flutter.embedding.android

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import io.flutter.embedding.engine.FlutterEngine

class FlutterView(context: Context) : View(context) {
    var attachedFlutterEngine: FlutterEngine? = null
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY; textSize = 40f }

    init {
        contentDescription = "Flutter (not attached)"
    }

    fun attachToFlutterEngine(engine: FlutterEngine) {
        attachedFlutterEngine = engine
        contentDescription = "Flutter ${engine.initialRoute}"
        invalidate()
    }

    fun detachFromFlutterEngine() {
        attachedFlutterEngine = null
        contentDescription = "Flutter (not attached)"
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawText(contentDescription.toString(), 40f, 80f, paint)
    }
}
