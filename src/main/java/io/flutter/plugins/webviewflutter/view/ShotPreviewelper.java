/*
 * Renders an HTML string in a touch-disabled InputAwareWebView inside a NestedScrollView laid over
 * the activity's content view. It saves a bitmap of that WebView to a file whose path is returned
 * through a Flutter Result. The constructor attaches the views. loadContent loads the HTML and
 * drops the cached path. shotLong captures once and caches the path for processLocal. detach
 * cancels a running capture and removes the scroll view. canShot and path are shared between these
 * calls and the capture callbacks, which run on the main thread.
 */
package io.flutter.plugins.webviewflutter.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugins.webviewflutter.InputAwareWebView;
import io.flutter.plugins.webviewflutter.util.BitmapUtil;
import io.flutter.plugins.webviewflutter.util.ScreenUtils;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;

public class ShotPreviewelper {
    public InputAwareWebView webView; //都复用 ,但最初创建时就应该创建好
    public ViewGroup contentView;
    public NestedScrollView nestedScrollView;
    public String path; //缓存的截图path
    /**
     * Goes false when a capture starts. Either consumer, or detach cancelling the capture, sets it
     * back to true.
     */
    public boolean canShot = true;
    private Disposable shotScreenDisposable;

    /**
     * The fields are always null when construction starts, so each view is created and attached
     * here. android.R.id.content is a FrameLayout, which is why FrameLayout.LayoutParams are used.
     */
    public ShotPreviewelper(Activity activity, Result result, int topDip, int bottomDip, boolean debug) {
        if (contentView == null) {
            contentView = activity.getWindow().getDecorView().getRootView().findViewById(android.R.id.content);
        }
        if (nestedScrollView == null) {
            nestedScrollView = new NestedScrollView(activity);
        }
        int topMargin = ScreenUtils.dip2px(activity, topDip);
        // Example: if dip2px gives 40 and the navigation bar is 96 px, bottomMargin is 40 + 96 - 5
        // = 131.
        int bottomMargin = ScreenUtils.dip2px(activity, bottomDip)
                + ScreenUtils.getNavigationBarHeight(activity)
                - 5;
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.topMargin = topMargin;
        lps.bottomMargin = bottomMargin;
        // WRAP_CONTENT height with TOP gravity makes the scroll view start at topMargin and grow
        // with the WebView's content.
        lps.gravity = Gravity.TOP;
        nestedScrollView.setLayoutParams(lps);
        // addView throws for a child that already has a parent, so attaching is skipped when the
        // view is already placed.
        if (nestedScrollView.getParent() == null) {
            contentView.addView(nestedScrollView);
        }

        //创建webview
        if (webView == null) {
            // This switch is static and applies to every WebView in the process, not only this
            // one.
            WebView.setWebContentsDebuggingEnabled(debug); //debug
            webView = new InputAwareWebView(activity, null);
            webView.setCanTouch(false);
            // Setting a plain WebViewClient keeps any navigation inside this WebView instead of
            // handing it to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new WebChromeClient());
        }
        if (webView.getParent() == null) {
            nestedScrollView.addView(webView);
        }
    }

    public void detach(Result result) {
        // Returns without answering result when the views are missing.
        if (contentView == null || nestedScrollView == null) return;
        if (shotScreenDisposable != null && !shotScreenDisposable.isDisposed()) {
            shotScreenDisposable.dispose();
            // The disposed capture never reaches its consumers, so the next one is allowed here.
            canShot = true;
        }
        // The WebView stays inside the removed scroll view, and path is kept, so processLocal can
        // still return a cached file after detach.
        contentView.removeView(nestedScrollView);
        if (result != null) {
            result.success(null);
        }
    }

    /**
     * 加载预览截屏内容
     */
    public void loadContent(String content, Result result) {
        // Empty content throws only while a WebView exists. result is answered once loading
        // starts, not when the page finishes. New content drops the cached screenshot.
        path = null;
        if (webView != null) {
            if (TextUtils.isEmpty(content)) {
                throw new RuntimeException("webview  shotscreen  content is  null");
            }
            // The fixed base URL gives the HTML an origin for resolving relative references. No
            // history URL is set.
            webView.loadDataWithBaseURL("https://www.notes.example", content, "text/html", "utf-8", null);
        }
        if (result != null) {
            result.success(null);
        }
    }

    public boolean processLocal(Result result) {
        // A cached path counts only while its file still exists. A deleted file falls through to a
        // new capture.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            result.success(path);
            return true;
        }
        return false;
    }

    public void shotLong(Result result, Runnable beforeRunnable, Runnable afterRunnable) {
        // canShot blocks overlapping captures, and both consumers reset it. An unattached helper
        // returns without answering result; a busy one answers with an error. A cached hit skips
        // the before and after runnables.
        if (contentView == null || webView == null) return;
        if (!canShot) {
            if (result != null) {
                result.error("000", "a screenshot is already being taken", null);
            }
            return;
        }
        //如果本地已经截屏过,
        if (processLocal(result)) return;

        canShot = false;
        webView.calHeight();
        // beforeRunnable runs synchronously before the capture is subscribed. afterRunnable runs
        // later from whichever consumer fires.
        if (beforeRunnable != null) {
            beforeRunnable.run();
        }
        // Subscribes on the main thread, where the WebView must be drawn. path is cached for
        // processLocal.
        FlowableOnSubscribe<String> flowableOnSubscribe = new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<String> emitter) throws Exception {
                Bitmap bitmap = BitmapUtil.getViewBitmap(webView);
                path = BitmapUtil.saveBitmapUri(webView.getContext(), bitmap);
                emitter.onNext(path);
                emitter.onComplete();
            }
        };

        BaseConsumer<String> successConsumer = new BaseConsumer<String>(afterRunnable) {
            @Override
            public void accept(String s) throws Exception {
                // super.accept runs afterRunnable before result is answered and canShot is reset.
                super.accept(s);
                if (result != null) {
                    result.success(s);
                }
                canShot = true;
            }
        };
        // Failures follow the same order: afterRunnable, then the error reply, then canShot reset.
        BaseConsumer<Throwable> errorConsumer = new BaseConsumer<Throwable>(afterRunnable) {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                if (result != null) {
                    // The cause goes as text; the channel's codec can't encode a Throwable.
                    result.error("000", throwable.getMessage(), throwable.getCause() == null ? null : throwable.getCause().toString());
                }
                canShot = true;
            }
        };
        // Exactly one path is emitted before completion, so BUFFER never holds more than one item.
        // An exception thrown inside subscribe is routed to errorConsumer.
        shotScreenDisposable = Flowable.create(flowableOnSubscribe, BackpressureStrategy.BUFFER)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(successConsumer, errorConsumer);
    }


    //默认的处理
    public static class BaseConsumer<T> implements Consumer<T> {
        public Runnable afterTask;

        public BaseConsumer(Runnable afterTask) {
            this.afterTask = afterTask;
        }

        @Override
        public void accept(T t) throws Exception {
            if (afterTask != null) {
                afterTask.run();
            }
        }
    }
}
