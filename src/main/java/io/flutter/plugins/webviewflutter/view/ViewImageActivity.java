/*
 * A full-screen image viewer opened with an image URL extra. The presenter downloads the image to
 * a local file, which is shown in a SubsamplingScaleImageView. A long press asks the presenter to
 * save that file to the gallery, and the save outcome is shown as a toast. Any touch the gesture
 * detector reports as handled finishes the activity.
 */
package io.flutter.plugins.webviewflutter.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.webviewflutter.R;
import io.flutter.plugins.webviewflutter.base.view.BaseMvpActivity;
import io.flutter.plugins.webviewflutter.gesture.OnLongPressGestureListener;
import io.flutter.plugins.webviewflutter.util.MimetypeUtils;
import io.flutter.plugins.webviewflutter.util.NetUtils;

import java.io.File;

public class ViewImageActivity extends BaseMvpActivity<ViewImagePresenter> implements
        IViewImageContract.IViewImage {

    public static final String IMAGE_URL = "IMAGE_URL";

    public SubsamplingScaleImageView imageView;
    /**
     * 手势,用来判断用户单击事件和长按事件
     */
    private GestureDetector mGestureDetector = null;
    private String showLoadingMsg;

    /**
     * Only a non-empty URL that MimetypeUtils.canCache accepts opens the viewer. Flutter is told
     * through onJumpBigImagePage before the activity starts; otherwise nothing is sent.
     */
    public static void jumpActivity(String url, Activity activity, MethodChannel methodChannel) {
        if (!TextUtils.isEmpty(url) && MimetypeUtils.canCache(url)) {
            NetUtils.invokeMethod(methodChannel, "onJumpBigImagePage", null);
            Intent intent = new Intent(activity, ViewImageActivity.class);
            intent.putExtra(IMAGE_URL, url);
            activity.startActivity(intent);
        }
    }

    @Override
    public ViewImagePresenter getPresenter() {
        // Each call builds a new presenter that uses this activity as its Context.
        return new ViewImagePresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_view_image;
    }


    @Override
    public void init(Bundle savedInstanceState) {
        // The long-press callback only forwards to the presenter, which decides whether a save can
        // run.
        OnLongPressGestureListener onLongPressGestureListener = new OnLongPressGestureListener(() -> {
            iBasePresenter.saveToGallery();
        });
        mGestureDetector = new GestureDetector(this, onLongPressGestureListener);
        String imageUrl = getIntent().getStringExtra(IMAGE_URL);
        imageView = findViewById(R.id.view_image);
        iBasePresenter.loadImage(this, imageUrl);
    }

    @Override
    public void onLoadResSuccess(File file) {
        // ImageSource.uri lets the view decode the file in tiles, so large images need not be
        // loaded whole.
        imageView.setImage(ImageSource.uri(Uri.fromFile(file)));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Re-running init reloads the image for the new intent's URL and builds a fresh gesture
        // detector.
        init(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Which touches count as handled is decided by OnLongPressGestureListener. The event is
        // still dispatched to super after finish is called.
        if (mGestureDetector.onTouchEvent(ev)) {
            this.finish();
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onLoadResFail() {

    }


    @Override
    public String getDialogMessage() {
        // Returns the last message given to onShowLoading, or null before the first one.
        return showLoadingMsg;
    }

    @Override
    public void onShowLoading(String msg) {
        this.showLoadingMsg = msg;
    }

    @Override
    public void onSaveToGalleryFail() {
        Toast.makeText(this, "图片失败", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSaveToGallerySuccess() {
        Toast.makeText(this, "图片已保存成功", Toast.LENGTH_LONG).show();
    }

    private void recycleRes() {
    }
}
