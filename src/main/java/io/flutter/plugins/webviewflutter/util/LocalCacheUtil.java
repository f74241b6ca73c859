/*
 * Turns remote URLs into local cache keys and strips image_process parameters from image links; it
 * also writes a string to a file.
 */
package io.flutter.plugins.webviewflutter.util;

import android.net.Uri;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LocalCacheUtil {
  public static final String SIZE_PATH = "image_process";


  public static void bufferedWriter(String path, String content) throws IOException {
    // FileWriter replaces any existing content and uses the default charset; the writer is closed
    // even when write fails.
    try( BufferedWriter bw = new BufferedWriter(new FileWriter(path));) {
      bw.write(content);
    }
  }

  /**
   * 处理图片的链接，去除包含image_process的参数
   * */
  public static String convertFullImgPath(String path){
    // Example: "h/a.jpg?image_process=r&w=1" splits into "h/a.jpg?image_process=r" and "w=1"; the
    // first is cut back to "h/a.jpg?", and "w=1" follows with no '&' after the '?', giving
    // "h/a.jpg?w=1". Any later part merely containing image_process is dropped.
    String[] strings = path.split("&");
    StringBuilder builder = new StringBuilder();
    for(String str : strings){
      if(str.contains(SIZE_PATH)) {
        // The first parameter shares its part with the base url, which stays.
        if(!str.contains("?")) {
          continue;
        }
        str = str.substring(0, str.indexOf('?') + 1);
      }
      // Adds '&' between kept parts, except right after the '?' left by a trimmed first part, so a
      // link whose only parameter was removed keeps a trailing '?'.
      if(builder.length() > 0 && builder.charAt(builder.length() - 1) != '?') {
        builder.append('&');
      }
      builder.append(str);
    }

    return builder.toString();
  }
  
  /**
   * HTML URLs map to their path and image URLs to the image_process value plus path; anything else
   * comes back unchanged.
   */
  public static String getLocalCacheUrl(String originUrl) {
    if (MimetypeUtils.isHtml(originUrl)){
      return getLocalHtmlCacheUrl(originUrl);
    } else if(MimetypeUtils.isImage(originUrl)){
      return getLocalImageCacheUrl(originUrl);
    }
    return originUrl;
  }
  
  private static String getLocalHtmlCacheUrl(String originUrl) {
    Uri parse = Uri.parse(originUrl);
    return parse.getPath();
  }
  
  private static String getLocalImageCacheUrl(String originUrl) {
    Uri parse = Uri.parse(originUrl);
    String queryParameter = parse.getQueryParameter(SIZE_PATH);
    StringBuilder builder = new StringBuilder();
    if (queryParameter != null) {
      builder.append(queryParameter);
      builder.append(File.pathSeparator);
    }
    builder.append(parse.getPath());
    return builder.toString();
  }
}
