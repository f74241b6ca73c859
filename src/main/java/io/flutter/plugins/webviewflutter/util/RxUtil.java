package io.flutter.plugins.webviewflutter.util;

import io.reactivex.disposables.Disposable;

public class RxUtil {
  /**
   * Disposes a subscription that is still running; null or finished ones are left alone.
   */
  public static void disposeHelper(Disposable disposable) {
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }
  }
}
