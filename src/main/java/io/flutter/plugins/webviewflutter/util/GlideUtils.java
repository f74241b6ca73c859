/*
 * Loads a path through Glide as a local File and hands it to a caller's CustomTarget, using one
 * fixed set of request options.
 */
package io.flutter.plugins.webviewflutter.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class GlideUtils {
    
    public static RequestOptions getRequestOptions() {
        // Fit-center scaling, no downsampling, an ARGB_8888 decoding preference, a gray
        // placeholder and no transition animation.
        return RequestOptions.fitCenterTransform()
                .downsample(DownsampleStrategy.NONE)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .placeholder(new ColorDrawable(Color.GRAY))
                .dontAnimate();
    }
    
    public static void loadImage(Context context, String path, CustomTarget<File> customTarget) {
        RequestOptions options = getRequestOptions();
        // applyDefaultRequestOptions changes the defaults of the RequestManager for this context,
        // so later loads through it get these options too; asFile makes Glide deliver the fetched
        // data as a file rather than a decoded image.
        Glide.with(context)
             .applyDefaultRequestOptions(options)
             .asFile()
             .load(path)
             .addListener(new RequestListener<File>() {
                 @Override
                 public boolean onLoadFailed(@Nullable GlideException e,
                                             Object model,
                                             Target<File> target, boolean isFirstResource) {
                     // Returning false lets Glide go on and notify the target, so customTarget
                     // still gets its failure callback.
                     return false;
                 }
                 
                 @Override
                 public boolean onResourceReady(File resource,
                                                Object model, Target<File> target,
                                                DataSource dataSource, boolean isFirstResource) {
                     // Returning false likewise lets the target receive the file.
                     return false;
                 }
             })
             .into(customTarget);
    }
}
