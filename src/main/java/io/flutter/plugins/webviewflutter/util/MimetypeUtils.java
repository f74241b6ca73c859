/*
 * Classifies file-chooser accept types and URLs with AppConstant codes and Android's MimeTypeMap,
 * and decides which URLs may be cached. The URL checks all go through getMimeType, which looks
 * only at the URL's file extension.
 */
package io.flutter.plugins.webviewflutter.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import io.flutter.plugins.webviewflutter.constant.AppConstant;

public class MimetypeUtils {
  public static int getMimetypeInt(String[] fileExtTypes) {
    boolean imageFlag = false;
    boolean videoFlag = false;
    for(String fileExtType : fileExtTypes) {
      if (fileExtType.contains("image")) {//如果选择图片
        imageFlag = true;
        break;
      } else if (fileExtType.contains("video")) {//如果是选择视频
        videoFlag = true;
        break;
      }
    }

    if(imageFlag) {
      return AppConstant.TYPE_IMAGE;
    } else if(videoFlag) {
      return AppConstant.TYPE_VIDEO;
    }
    return AppConstant.TYPE_NONE;
  }


  public static boolean isFile(String[] fileTypes) {
    if(fileTypes == null) {
      return false;
    }

    return fileTypes.length == 1 && TextUtils.isEmpty(fileTypes[0]);
  }

  /**
   * Chinese labels for image, video, or image-or-video; other codes give "".
   */
  public static String retrieveTitle(int mimetype) {
    switch (mimetype) {
      case AppConstant.TYPE_IMAGE : return "图片";
      case AppConstant.TYPE_VIDEO : return "视频";
      case AppConstant.TYPE_BOTH: return "图片或者视频";
    }
    return "";
  }

  public static String retrieveMultitype(int mimetype) {
    switch (mimetype) {
      case AppConstant.TYPE_IMAGE : return "image/*";
      case AppConstant.TYPE_VIDEO : return "video/*";
      // Both kinds fall back to accepting any mime type.
      case AppConstant.TYPE_BOTH: return "*/*";
    }
    return "";
  }

  public static String getExtFromMimetype(String mimetype) {
    // Returns null when the mime type has no known extension.
    return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype);
  }


  public static boolean canCache(String url) {
    // URLs with one fixed host, and any URL with "svg" anywhere in it, e.g. "/svgicons/a.png", are
    // never cached.
    if(url.contains("datasink.sensorsdata.cn")) {
      return false;
    }

    if(url.contains("svg")) {
      return false;
    }

    return true;
  }
  private static final String MIMETYPE_HTML = "text/html";
  
  public static String getMimeType(String originUrl) {
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap
        .getFileExtensionFromUrl(originUrl));
  }
  
  public static boolean isHtml(String originUrl) {
    return MIMETYPE_HTML.equals(getMimeType(originUrl));
  }

  public static final String MIMETYPE_IMG = "image";
  public static boolean isImage(String originUrl) {
    String mimeType = getMimeType(originUrl);
    if(TextUtils.isEmpty(mimeType)) {
      return false;
    }
    // Any mime type containing "image", such as "image/png", counts.
    return mimeType.contains(MIMETYPE_IMG);
  }
}
