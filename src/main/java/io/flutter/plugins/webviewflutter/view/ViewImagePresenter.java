/*
 * A presenter that loads an image through Glide as a File, remembers the file path, and saves that
 * file to the gallery on request. loadImage shows a loading message, brackets the load with
 * requestOnStart and requestOnCompleted, and reports success or failure to the view. saveToGallery
 * records the request in longClickWaiting and saves only when a path is already known. A completed
 * save clears the flag.
 */
package io.flutter.plugins.webviewflutter.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import org.reactivestreams.Subscription;

import io.flutter.plugins.webviewflutter.base.mvp.BasePresenter;
import io.flutter.plugins.webviewflutter.base.mvp.BaseSubscriber;
import io.flutter.plugins.webviewflutter.util.GlideUtils;
import io.flutter.plugins.webviewflutter.util.ImageUtil;
import io.flutter.plugins.webviewflutter.util.LocalCacheUtil;
import io.reactivex.functions.Consumer;

import java.io.File;

public class ViewImagePresenter extends BasePresenter<IViewImageContract.IViewImage> implements IViewImageContract.IViewImagePresenter {

    private Context context;
    /**
     * volatile, so a write made by the save subscriber is seen by a later canSave check on another
     * thread.
     */
    private volatile boolean longClickWaiting = false;
    private String filePath;

    public ViewImagePresenter(Context context) {
        this.context = context;
    }


    private boolean canSave() {
        // Both conditions are needed. A long press before the image has loaded sets the flag but
        // finds no path, so no save starts. Nothing here retries once the path arrives.
        return !TextUtils.isEmpty(filePath) && longClickWaiting;
    }

    private void judgeSaveToGalleryInternal() {
        if (canSave()) {
            subscribeInThread(ImageUtil.saveImageToGallery(context, filePath), new BaseSubscriber<String>() {
                @Override
                public void onFailure(String msg) {
                    ViewImagePresenter.this.iBaseView.onSaveToGalleryFail();
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                    // The flag is cleared only on completion, so a second long press during a
                    // running save also passes canSave and starts another save.
                    longClickWaiting = false;
                }

                @Override
                public void onSuccess(String msg) {
                    ViewImagePresenter.this.iBaseView.onSaveToGallerySuccess();
                }

                @Override
                public Consumer<Subscription> onSubscription() {
                    // The saving message is set as the subscription starts, before the save work
                    // runs.
                    ViewImagePresenter.this.iBaseView.onShowLoading("图片保存中...");
                    return super.onSubscription();
                }
            });
        }
    }

    @Override
    public void loadImage(Context context, String imgUrl) {
        iBaseView.onShowLoading("图片加载中...");
        iBaseView.requestOnStart();
        // The URL is converted by LocalCacheUtil before Glide loads it. The File target receives
        // the downloaded file rather than a decoded bitmap.
        GlideUtils.loadImage(context, LocalCacheUtil.convertFullImgPath(imgUrl), new CustomTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File>
                    transition) {
                // The path is stored before the view is updated, so a long press made once the
                // image is visible can save it.
                filePath = resource.getAbsolutePath();
                iBaseView.onLoadResSuccess(resource);
                iBaseView.requestOnCompleted();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                iBaseView.onLoadResFail();
                iBaseView.requestOnCompleted();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    @Override
    public void saveToGallery() {
        longClickWaiting = true;
        judgeSaveToGalleryInternal();
    }
}
