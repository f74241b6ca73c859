/*
 * Runs a script in the WebView that reads one fixed localStorage key and passes the result to the
 * callback.
 */
package io.flutter.plugins.webviewflutter.util;

import android.webkit.ValueCallback;
import android.webkit.WebView;

public class LocalStorageUtil {

  public static void getUserId(WebView webView, ValueCallback<String> valueCallback) {
    StringBuffer sb = new StringBuffer();
    sb.append("javascript:(function(){ ");
    sb.append("var localStorage = window.localStorage; ");
    sb.append("return window.localStorage.getItem(\'").append(USER_ID).append("\');");
    sb.append("})()");
    // WebView delivers the value JSON-encoded, so a stored string arrives in quotes and a missing
    // key as null; evaluateJavascript must be called on the UI thread.
    webView.evaluateJavascript(sb.toString(), valueCallback);
  }

  private static final String USER_ID = "dorribex_user_id";
}
