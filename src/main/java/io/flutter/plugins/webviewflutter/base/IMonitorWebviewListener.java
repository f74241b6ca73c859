/*
 * Callback for receiving a created WebView and log messages.
 */
package io.flutter.plugins.webviewflutter.base;

import android.webkit.WebView;

public interface IMonitorWebviewListener {
  void onWebviewCreated(WebView webView);
  void onLog(String log);
}
