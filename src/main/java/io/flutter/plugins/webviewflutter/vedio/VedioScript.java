/*
 * Lets page scripts end fullscreen video: calling notifyVideoEnd through the VEDIO_TOKEN interface
 * makes the held WebChromeClient hide its custom view.
 */
package io.flutter.plugins.webviewflutter.vedio;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;

public class VedioScript {
    public static final String VEDIO_TOKEN = "_VideoEnabledWebView";
    public WebChromeClient webChromeClient;
    public Handler handler;

    public VedioScript(WebChromeClient webChromeClient) {
        this.webChromeClient = webChromeClient;
        this.handler = new Handler(Looper.getMainLooper());
    }
    @JavascriptInterface
    public void notifyVideoEnd() {
        // JavascriptInterface calls arrive off the main thread, so the hide is posted to the main
        // looper, where view changes must happen.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (webChromeClient != null) {
                    webChromeClient.onHideCustomView();
                }
            }
        });
    }
}
