/*
 * Ties an InputAwareWebView to a lifecycle owner so the view pauses, resumes and is destroyed with
 * it; the constructor registers the observer and onDestroy removes it.
 */
package io.flutter.plugins.webviewflutter.util;

import android.webkit.CookieManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import io.flutter.plugins.webviewflutter.InputAwareWebView;

public class WebviewHelper implements LifecycleObserver {
    public Lifecycle lifecycle;
    public InputAwareWebView webview;
    public static String TAG = "WebviewHelper";
    public boolean isPause = false;

    public WebviewHelper(InputAwareWebView webView, LifecycleOwner lifecycleOwner) {
        webview = webView;
        lifecycle = lifecycleOwner.getLifecycle();
        lifecycle.addObserver(this);
    }

    /**
     * After destroy, webview is cleared so later pause and resume calls do nothing, and removing
     * the observer drops the lifecycle's reference to this helper.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (webview != null) {
            webview.onDestroy();
            webview = null;
        }
        if (lifecycle != null) {
            lifecycle.removeObserver(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Cookies are flushed to persistent storage on every pause, even when the view is already
        // gone.
        CookieManager.getInstance().flush();
        if (webview != null) {
            webview.pause();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (webview != null) {
            webview.resume();
        }
    }
}
