package io.flutter.plugins.webviewflutter.util;

import android.webkit.CookieManager;

public class CookieUtils {
  /**
   * The cookies the WebView holds for the URL, or null when there are none.
   */
  public static String getCookie(String url) {
    return CookieManager.getInstance().getCookie(url);
  }
}
