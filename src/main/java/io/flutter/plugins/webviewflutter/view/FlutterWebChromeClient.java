/*
 * Chrome client for the plugin's WebView that handles fullscreen video, popup windows and file
 * choosing. Fullscreen show and hide calls are passed to a VideoEnabledWebChromeClientWrapper, and
 * a VedioScript registered as a JavaScript interface lets page scripts end fullscreen through this
 * same client. Popups get a fresh WebView whose link loads are checked against the plugin's
 * WebViewClient. File choosers store the page's callback in an OpenFileFragment, then open either
 * a general file picker or a gallery picker for images or videos, the latter with its own
 * permission flow that remembers which permissions were asked before.
 */
package io.flutter.plugins.webviewflutter.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.dorribex.core.imageselector.DorribexImageSelectorStyle;
import com.dorribex.core.imageselector.GlideEngine;
import com.dorribex.flutter_app.ui.dialog.PermissionDialog;
import com.dorribex.utils.PermissionUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener;
import com.luck.picture.lib.interfaces.OnRequestPermissionListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.webviewflutter.base.ManifestParser;
import io.flutter.plugins.webviewflutter.constant.AppConstant;
import io.flutter.plugins.webviewflutter.util.FilePlusUtils;
import io.flutter.plugins.webviewflutter.util.FileUtils;
import io.flutter.plugins.webviewflutter.util.MimetypeUtils;
import io.flutter.plugins.webviewflutter.util.SpHelper;
import io.flutter.plugins.webviewflutter.vedio.VedioScript;
import io.flutter.plugins.webviewflutter.vedio.VideoEnabledWebChromeClientWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class FlutterWebChromeClient extends WebChromeClient implements MediaPlayer.OnErrorListener {
    private static final String TAG = "FlutterWebChromeClient";

    public static final int REQUEST_PIC_CODE = 100;
    private MethodChannel methodChannel;
    private OpenFileFragment fragment;
    private VideoEnabledWebChromeClientWrapper videoEnabledWebChromeClient;
    /**
     * Permission toast shown while the system prompt is up; shared between the permission request
     * and the denied listener, which hides and clears it.
     */
    private AlertDialog dialog;
    private WebViewClient webViewClient;

    public FlutterWebChromeClient(Activity activity, WebView webView, MethodChannel methodChannel, WebViewClient webViewClient) {
        this.methodChannel = methodChannel;
        this.webViewClient = webViewClient;
        videoEnabledWebChromeClient = new VideoEnabledWebChromeClientWrapper(webView);
        // The literal must equal VedioScript.VEDIO_TOKEN, the name the injected video script
        // calls.
        webView.addJavascriptInterface(new VedioScript(this),"_VideoEnabledWebView");
        // Obtained once per client; each chooser request below replaces the callback and mime
        // types it holds.
        fragment = OpenFileFragment.getLazySingleton(activity.getFragmentManager(), methodChannel).get();
    }


    /**
     * Answers popup requests with a bare WebView passed back through the message's
     * WebViewTransport; returning true tells the page a window was made.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebViewClient webViewClient = new WebViewClient() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull WebResourceRequest request) {
                String url = request.getUrl().toString();
                // When the plugin's client does not take the URL, it goes to an external app and
                // the popup loads nothing; when the client does take it, returning false lets the
                // popup WebView load it itself.
                if (!FlutterWebChromeClient.this.webViewClient.shouldOverrideUrlLoading(view,request)){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link's scheme.
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        };
        WebView newWebView = new WebView(view.getContext());
        newWebView.setWebViewClient(webViewClient);
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        // Sending the message delivers the new WebView to the requesting page.
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onHideCustomView() {
        // The wrapper returns early when nothing is shown, so a repeated call after the first hide
        // does nothing more there.
        super.onHideCustomView();
        if (videoEnabledWebChromeClient != null) {
            videoEnabledWebChromeClient.onHideCustomView();
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Runs on every progress update, so the monitor listener gets onWebviewCreated once per
        // update, not once per page.
        if (ManifestParser.getIMonitorWebviewListener() != null) {
            ManifestParser.getIMonitorWebviewListener().onWebviewCreated(view);
        }
        super.onProgressChanged(view, newProgress);
    }


    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        if (videoEnabledWebChromeClient != null) {
            videoEnabledWebChromeClient.onShowCustomView(view, callback, this);

        }
    }

    /**
     * Returning false marks the error unhandled, which under MediaPlayer's contract then fires the
     * completion listener, so a playback error also leaves fullscreen.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Wrapped so a null or throwing page callback is absorbed when the fragment answers.
        fragment.setValueCallback(new OnDataCallbackWrapper(filePathCallback));
        // -1: any file, 0: image, 1: video
        int currentMimeType = MimetypeUtils.isFile(fileChooserParams.getAcceptTypes()) ? AppConstant.TYPE_NONE : MimetypeUtils.getMimetypeInt(fileChooserParams.getAcceptTypes());
        fragment.setMimeTypes(fileChooserParams.getAcceptTypes());
        fragment.setCurrentMimeType(currentMimeType);
        // Example: accept types that resolve to images give TYPE_IMAGE and open the gallery below;
        // types that MimetypeUtils.isFile accepts give TYPE_NONE and go to the general picker.
        if (currentMimeType == AppConstant.TYPE_NONE) {
            FileUtils.startJumpInsertFile(fragment, fileChooserParams.getAcceptTypes(), currentMimeType);
        } else if (currentMimeType == AppConstant.TYPE_IMAGE || currentMimeType == AppConstant.TYPE_VIDEO){
            PictureSelector pictureSelector = PictureSelector
                    .create(webView.getContext());
            int type = currentMimeType == AppConstant.TYPE_IMAGE ? SelectMimeType.ofImage() : SelectMimeType.ofVideo();
            pictureSelector.openGallery(type)
                    .setImageEngine(GlideEngine.INSTANCE)
                    .setSelectorUIStyle(DorribexImageSelectorStyle.INSTANCE.build(webView.getContext()))
                    .setPermissionsInterceptListener(new OnPermissionsInterceptListener() {
                        @Override
                        public void requestPermission(Fragment fragment, String[] permissionArray, OnRequestPermissionListener call) {
                            // Without a live context no dialog or request can be made, and call is
                            // left unanswered.
                            if (fragment == null || fragment.getContext() == null) {
                                return;
                            }
                            final Context context = fragment.getContext();
                            // Any request containing READ_EXTERNAL_STORAGE is replaced by
                            // PermissionUtils' external storage set.
                            String[] finalPermissionArray = PermissionUtils.INSTANCE.containsPermission(permissionArray, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    ? PermissionUtils.INSTANCE.getExternalPermission() : permissionArray;

                            for (String permission : finalPermissionArray) {
                                // The stored flag marks a permission as asked before: the first
                                // time it is false, giving 1, and the system prompt is tried; once
                                // true, giving 2, a permission now blocked gets PermissionDialog's
                                // request dialog instead and the method returns without answering
                                // call.
                                final int localShowCount = SpHelper.getBoolean(context, SpHelper.permissionKey(permission), false) ? 2 : 1;
                                if (localShowCount == 2 && PermissionUtils.INSTANCE.getPermissionStatus(fragment, permission) == PermissionUtils.BLOCKED_OR_NEVER_ASKED) {
                                    fragment.shouldShowRequestPermissionRationale(permission);
                                    AlertDialog dialog =  PermissionDialog.INSTANCE.request(fragment,permission);
                                    dialog.show();
                                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    return;
                                }
                            }
                            // Kept in the field rather than a local so the denied listener further
                            // down can hide it.
                            dialog = PermissionDialog.INSTANCE.topToast(fragment, finalPermissionArray);
                            dialog.show();
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            XXPermissions.with(fragment.getContext())
                                    .permission(finalPermissionArray)
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                                            dialog.dismiss();
                                            // Marks each granted permission as asked, which feeds
                                            // the count check above on the next request.
                                            permissions.forEach(permission -> SpHelper.putBoolean(context, SpHelper.permissionKey(permission), true));
                                            // With some permissions denied, onDenied answers instead.
                                            if (allGranted) {
                                                call.onCall(finalPermissionArray, true);
                                            }

                                        }

                                        @Override
                                        public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                                            dialog.dismiss();
                                            // A permanent denial shows the request dialog for the
                                            // first denied permission and returns without
                                            // answering call.
                                            if (doNotAskAgain) {
                                                AlertDialog dialog =  PermissionDialog.INSTANCE.request(fragment,permissions.get(0));
                                                dialog.show();
                                                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                               return;
                                            }
                                            // Denied permissions are marked as asked too, so a
                                            // later request may route them to the dialog if they
                                            // become blocked.
                                            permissions.forEach(permission -> SpHelper.putBoolean(context, SpHelper.permissionKey(permission), true));
                                            call.onCall(finalPermissionArray, false);
                                        }
                                    });

                        }

                        @Override
                        public boolean hasPermissions(Fragment fragment, String[] permissionArray) {
                            return false;
                        }
                    })
                    .setPermissionDeniedListener((fragment, permissionArray, requestCode, call) -> {
                        // Hides and clears the shared toast if it is still up, then reports
                        // failure to the selector.
                        if (dialog != null && dialog.isShowing()){
                            dialog.hide();
                            dialog = null;
                        }
                        call.onCall(false);
                    })
                    .setMaxSelectNum(10)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> mediaList) {
                            Context context = webView.getContext();
                            // Each selected path is resolved to a real file path by FilePlusUtils
                            // and returned as a file Uri; an empty selection yields an empty
                            // array.
                            List<Uri> uris = mediaList.stream().map(localMedia -> {

                                return Uri.fromFile(new File(FilePlusUtils.getRealFilePath(context,Uri.parse(localMedia.getPath()))));

                            }).collect(Collectors.toList());
                            filePathCallback.onReceiveValue(uris.toArray(new Uri[0]));
                        }

                        @Override
                        public void onCancel() {
                            // Null tells the WebView the choice was cancelled; the page callback
                            // must still be answered once.
                            filePathCallback.onReceiveValue(null);
                        }
                    });

        }

        // True claims the request, so the WebView waits for filePathCallback instead of using a
        // default chooser.
        return true;


    }
}
