/*
 * Shows an HTML5 video's fullscreen view over the activity and tears it down again.
 * onShowCustomView adds the page's FrameLayout to the activity decor view, hides the WebView and
 * arms an end-of-video hook, either a MediaPlayer completion listener or an injected page script;
 * onHideCustomView reverses these steps. The flag, callback and container fields are set together
 * on show and cleared together on hide, and the callback built in the constructor switches window
 * flags and orientation at each change. All of this needs the WebView's context to be an Activity;
 * otherwise there is no decor view and showing does nothing.
 */
package io.flutter.plugins.webviewflutter.vedio;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import io.flutter.plugins.webviewflutter.util.LogUtils;

public class VideoEnabledWebChromeClientWrapper {
    private static final String TAG = "Video";
    /**
     * True only between a successful onShowCustomView and the hide that follows it; onBackPressed
     * uses it to decide whether back leaves fullscreen.
     */
    private boolean isVideoFullscreen;
    private WebChromeClient.CustomViewCallback videoViewCallback;
    private FrameLayout videoViewContainer;
    /**
     * Stays null unless the WebView's context is an Activity, and while null onShowCustomView
     * returns at once.
     */
    private ViewGroup decorView;
    private WebView webView;
    /**
     * Created on the first VideoView show and reused afterwards; completed playback hides the
     * fullscreen view.
     */
    public MediaPlayer.OnCompletionListener onCompletionListener;

    public ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnabledWebChromeClientWrapper(final WebView webView) {
        // 初始化工作，包括获取WebView的上下文对象、设置isVideoFullscreen标志为false，以及注册一个ToggledFullscreenCallback回调函数，用于处理全屏状态的变化
        this.webView = webView;
        this.isVideoFullscreen = false;
        Context context = webView.getContext();
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            final Window window = activity.getWindow();
            this.decorView = (ViewGroup) window.getDecorView();

                this.setOnToggledFullscreen(new ToggledFullscreenCallback() {
                    @Override
                    public void toggledFullscreen(boolean fullscreen) {
                        if (webView == null) {
                            return;
                        }
                        // Entering fullscreen frees the orientation so the user can rotate, hides
                        // the status bar, keeps the screen awake and dims the system bars.
                        if (fullscreen) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            WindowManager.LayoutParams attrs = window.getAttributes();

                                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

                            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            window.setAttributes(attrs);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                            }
                        } else {
                            // Leaving always forces portrait, not whatever orientation was held
                            // before, and clears the two window flags set on entry.
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            WindowManager.LayoutParams attrs = window.getAttributes();
                            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;

                            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            window.setAttributes(attrs);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                            }
                        }
                    }
                });

        }
    }

    public boolean isVideoFullscreen() {
        return isVideoFullscreen;
    }

    /**
     * True means the back press was consumed by leaving fullscreen, so the caller should not
     * navigate back.
     */
    public boolean onBackPressed() {
        if (isVideoFullscreen) {
            onHideCustomView();
            return true;
        } else {
            return false;
        }
    }

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    public void onHideCustomView() {
        LogUtils.e(TAG,"onShowCustomView" + videoViewContainer);
        // With nothing shown there is nothing to undo; because the fields are nulled below, a
        // second hide from the completion listener, the page script or the chrome client returns
        // here.
        if (this.videoViewCallback == null || this.videoViewContainer == null) {
            return;
        }
        if (this.isVideoFullscreen) {
            decorView.removeView(this.videoViewContainer);
            // The callback's onCustomViewHidden is skipped when its class name contains
            // '.chromium.'.
            if (this.videoViewCallback != null && !this.videoViewCallback.getClass().getName().contains(".chromium.")) {
                this.videoViewCallback.onCustomViewHidden();
            }
            this.isVideoFullscreen = false;
            this.videoViewCallback = null;
            this.videoViewContainer = null;
            if (this.toggledFullscreenCallback != null) {
                this.toggledFullscreenCallback.toggledFullscreen(false);
            }
        }
        // Reached whenever a container was held, even if the flag was already false, so the
        // WebView is visible again afterwards.
        webView.setVisibility(View.VISIBLE);

    }


    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback, final MediaPlayer.OnErrorListener onErrorListener) {
        // Views that are not FrameLayouts are ignored, and the fullscreen state stays unset; so
        // is every view when the WebView has no activity whose decor view could hold it.
        if (!(view instanceof FrameLayout) || decorView == null) {
            return;
        }
        FrameLayout frameLayout = (FrameLayout) view;
        View focusedChild = frameLayout.getFocusedChild();
        this.isVideoFullscreen = true;
        this.videoViewContainer = frameLayout;
        this.videoViewCallback = callback;
        decorView.addView(videoViewContainer);
        // INVISIBLE rather than GONE keeps the WebView's layout space while the video covers the
        // screen.
        webView.setVisibility(View.INVISIBLE);
        if (focusedChild instanceof VideoView) {
            VideoView videoView = (VideoView) focusedChild;
            if (onCompletionListener == null) {
                onCompletionListener = new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        onHideCustomView();
                    }
                };

            }
            videoView.setOnCompletionListener(onCompletionListener);
            videoView.setOnErrorListener(onErrorListener);

        } else if (webView != null && webView.getSettings().getJavaScriptEnabled() && focusedChild instanceof SurfaceView) {

            String video =
                    "javascript:" +
                            "var _ytrp_html5_video_last;" + "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";

            // The script takes the first video element; since redeclaring a var keeps its old
            // value, injecting again for the same element adds no second 'ended' listener.
            video += "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {";
            video += "_ytrp_html5_video_last = _ytrp_html5_video;";
            video += "function _ytrp_html5_video_ended() {";
            // The call goes through the interface registered under VEDIO_TOKEN, whose
            // notifyVideoEnd posts onHideCustomView to the main thread.
            video += (VedioScript.VEDIO_TOKEN + ".notifyVideoEnd();");
            video += "}";
            video += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
            video += "}";
            webView.loadUrl(video);
        }
        if (this.toggledFullscreenCallback != null) {
            this.toggledFullscreenCallback.toggledFullscreen(true);
        }
    }


    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }
}
