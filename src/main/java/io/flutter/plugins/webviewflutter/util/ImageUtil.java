/*
 * Builds a deferred save of an image file into the system gallery; nothing is inserted until the
 * returned Callable is called. The Callable inserts the file through MediaStore and asks the media
 * scanner to scan a file under the public Pictures dir. It reports a BaseEntity holding either the
 * success code and that path or the error code and an empty string.
 */
package io.flutter.plugins.webviewflutter.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import io.flutter.plugins.webviewflutter.entity.BaseEntity;

import java.io.File;
import java.util.concurrent.Callable;

public class ImageUtil {
  public static Callable<BaseEntity<String>> saveImageToGallery(final Context context, String fileName) {
    // The Pictures root and the timestamped name, e.g. "1234.png", are fixed when this method
    // runs, not when the Callable does.
    final String rootFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
        File.separator+Environment.DIRECTORY_PICTURES;
    final String imageFileName = System.currentTimeMillis() + ".png";

      return () -> {
        File resultFile = new File(rootFilePath,imageFileName);
        String imagePath = fileName;
        try {
          /*兼容10.0 保存图片必须包含“.图片后缀”*/
          // On Q only, a path with no known image extension is renamed to "<path>.png" before
          // insertion, unless that file already exists.
          if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            if(TextUtils.isEmpty(MimetypeUtils.getMimeType(imagePath))) {
              File pngFile = new File(imagePath+".png");
              File originalFile = new File(imagePath);
              if(!pngFile.exists()) {
                originalFile.renameTo(pngFile);
              }
              imagePath = pngFile.getAbsolutePath();
            }
          }
          // insertImage gets imageFileName as the title and returns null on failure, which is
          // reported as an error.
          if (MediaStore.Images.Media.insertImage(context.getContentResolver(), imagePath, imageFileName,null) == null) {
            return new BaseEntity<>(BaseEntity.ERROR_CODE, "");
          }
          Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(resultFile));
          context.sendBroadcast(intent);
          // The reported path is rootFilePath/imageFileName, not a location returned by insertImage.
          return new BaseEntity<>(BaseEntity.SUCCESS_CODE, resultFile.getAbsolutePath());
        } catch (Exception e) {
          // Any exception, from the rename, the insertion or the broadcast, also ends in the error
          // entity below.
          e.printStackTrace();
        }
        return new BaseEntity<>(BaseEntity.ERROR_CODE, "");
      };
  }
}
