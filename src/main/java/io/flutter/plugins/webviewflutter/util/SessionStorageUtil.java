package io.flutter.plugins.webviewflutter.util;

import android.webkit.ValueCallback;
import android.webkit.WebView;

public class SessionStorageUtil {
    private static final String DORRIBEX_CURRENT_PAGE = "firstEntryUrl";

    public static void getPageId(WebView webView, ValueCallback<String> resultCallback) {
        // The function returns nothing, so the id reaches native code through
        // window.dorribexInterface rather than through resultCallback.
        String callback = "javascript:(function(){ ";
        callback += "var  pageId=window.sessionStorage.getItem('" + DORRIBEX_CURRENT_PAGE + "');";
        callback += "window.dorribexInterface.setSessionId(pageId);";
        callback += "})()";
        webView.evaluateJavascript(callback, resultCallback);
    }
}
