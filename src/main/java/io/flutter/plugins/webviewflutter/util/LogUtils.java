package io.flutter.plugins.webviewflutter.util;

import android.util.Log;

public class LogUtils {
  public static void e(String tag, String msg) {
    Log.e(tag, msg);
  }
}
