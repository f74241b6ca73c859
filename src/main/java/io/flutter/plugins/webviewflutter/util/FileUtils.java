package io.flutter.plugins.webviewflutter.util;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import io.flutter.plugins.webviewflutter.constant.AppConstant;
import io.flutter.plugins.webviewflutter.view.FlutterWebChromeClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the system pickers of the file chooser. Both answer OpenFileFragment.onActivityResult with
 * FlutterWebChromeClient.REQUEST_PIC_CODE; a camera capture is written to photoFile (curImageUri).
 */
public class FileUtils {
  public static File photoFile;
  public static Uri curImageUri;

  /**
   * The size of the file; an empty or missing one (nothing was captured) is deleted and gives 0.
   */
  public static long getFileSizeAndDelete(File file) {
    long size = file != null && file.exists() ? file.length() : 0;
    if (size == 0 && file != null) {
      file.delete();
    }
    return size;
  }

  /**
   * Gallery of the chooser's media type (0 image, 1 video), with the camera offered beside it.
   */
  public static void startJumpInsertPicture(Fragment fragment, String[] mimeTypes, int mimeType) {
    Context context = fragment.getActivity();
    Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
        .setType(MimetypeUtils.retrieveMultitype(mimeType));
    photoFile = new File(context.getExternalFilesDir(null), "take_photo_" + System.currentTimeMillis() + ".jpg");
    curImageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", photoFile);
    Intent camera = new Intent(mimeType == AppConstant.TYPE_VIDEO ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE)
        .putExtra(MediaStore.EXTRA_OUTPUT, curImageUri)
        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    Intent chooser = Intent.createChooser(gallery, MimetypeUtils.retrieveTitle(mimeType))
        .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
    fragment.startActivityForResult(chooser, FlutterWebChromeClient.REQUEST_PIC_CODE);
  }

  /**
   * Document picker for the accepted types (any file when none is given); several may be chosen.
   */
  public static void startJumpInsertFile(Fragment fragment, String[] acceptTypes, int mimeType) {
    List<String> types = new ArrayList<>();
    for (String type : acceptTypes == null ? new String[0] : acceptTypes) {
      String mime = TextUtils.isEmpty(type) || !type.startsWith(".") ? type : MimetypeUtils.getMimeType("f" + type);
      if (!TextUtils.isEmpty(mime)) {
        types.add(mime);
      }
    }
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
        .setType(types.size() == 1 ? types.get(0) : "*/*")
        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    if (types.size() > 1) {
      intent.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
    }
    fragment.startActivityForResult(intent, FlutterWebChromeClient.REQUEST_PIC_CODE);
  }
}
