/*
 * Declares the presenter and view pair for an image viewer: the presenter loads an image from a
 * URL and saves it to the gallery, and the view receives the loading, load and save outcomes.
 */
package io.flutter.plugins.webviewflutter.view;

import android.content.Context;

import io.flutter.plugins.webviewflutter.base.mvp.IBaseView;

import java.io.File;

public interface IViewImageContract {

    interface IViewImagePresenter{
        /**
         * 加载图片
         *
         * @param url
         */
        void loadImage(Context context, String url);


        /**
         * 保存图片到本地相册
         */
        void saveToGallery();
    }

    /**
     * Each presenter action has a success and a failure callback here; only load success carries
     * data, the loaded File.
     */
    interface IViewImage extends IBaseView{
        /**
         * 显示loading
         *
         * @param msg
         */
        void onShowLoading(String msg);

        /**
         * 保存成功
         */
        void onSaveToGallerySuccess();

        /**
         * 保存失败
         */
        void onSaveToGalleryFail();

        /**
         * 加载图片资源成功
         */
        void onLoadResSuccess(File file);

        /**
         * 加载图片资源失败
         */

        void onLoadResFail();
    }
}
