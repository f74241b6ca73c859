package io.flutter.plugins.webviewflutter.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A single tap is reported as handled (the detector's onTouchEvent returns true); a long press
 * runs the given action.
 */
public class OnLongPressGestureListener extends GestureDetector.SimpleOnGestureListener {
  private final Runnable onLongPress;

  public OnLongPressGestureListener(Runnable onLongPress) {
    this.onLongPress = onLongPress;
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    return true;
  }

  @Override
  public void onLongPress(MotionEvent e) {
    onLongPress.run();
  }
}
