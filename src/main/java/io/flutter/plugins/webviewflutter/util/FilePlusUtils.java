/*
 * Turns Android Uris into display names and local file paths, and holds small file helpers.
 * Content queries go through getFirstRowColumn, reached via getFirstRowString, with a typed
 * CursorGetter reading the first row. getRealFilePathInner ties the pieces together. For a content
 * Uri it takes the display name from getContentFileName and strips directories from it. It then
 * checks with isInsideDir that the target stays inside a temp folder and copies the data there
 * with fileCopy. File and scheme-less Uris skip the copy and return their own path.
 */
package io.flutter.plugins.webviewflutter.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

public class FilePlusUtils {

  private static final String TAG = "FileUtils";
  /**
   * Chunk size for fileCopy, used both for the buffer and for each read length.
   */
  private static final int BUF_SIZE = 4096;

  private static final String IMAGE_DIR = "/image";
  private static final String AVATAR_DIR = "/avatar";
  private static final String ATTACHMENT_DIR = "/attachment";


  /**
   * Creates dir if it doesn't exist.
   *
   * @param dir The path to the dir you want to create.
   */
  public static void createDir(String dir) {
    // A null or empty path does nothing; mkdirs also creates missing parents, and its boolean
    // result is ignored.
    if(TextUtils.isEmpty(dir)) {
      return;
    }
    File fileDir = new File(dir);
    fileDir.mkdirs();
  }


  /**
   * Copies in 4096-byte chunks and closes both streams. Returns false only when either stream is
   * null; a copy that fails part way throws its error after the streams are closed.
   */
  public static boolean fileCopy(InputStream inputStream, OutputStream outStream) throws IOException {
    if (inputStream == null || outStream == null) {
      return false;
    }
    BufferedInputStream in = new BufferedInputStream(inputStream);
    BufferedOutputStream out = new BufferedOutputStream(outStream);

    try {
      int bytesRead;
      byte[] buffer = new byte[BUF_SIZE];
      // The loop stops when read returns -1 at end of stream (or 0), writing only the bytes
      // actually read in each chunk.
      while ((bytesRead = in.read(buffer, 0, BUF_SIZE)) > 0) {
        out.write(buffer, 0, bytesRead);
      }
    } finally {
      // Closing the buffered wrappers also closes the caller's streams, and closing out flushes
      // the last partly filled buffer.
      in.close();
      out.close();
    }

    return true;
  }

  /**
   * Reads one column of the current cursor row as a T, so getFirstRowColumn can stay generic over
   * column types.
   */
  public interface CursorGetter<T> {
    T get(Cursor cursor, int index);
  }

  private static final CursorGetter<String> STRING_GETTER = new CursorGetter<String>() {
    @Override
    public String get(Cursor cursor, int index) {
      return cursor.getString(index);
    }
  };

  /**
   * The projection holds only DISPLAY_NAME, so column index 0 below refers to it.
   */
  private static final String[] ATTACHMENT_META_NAME_PROJECTION = {OpenableColumns.DISPLAY_NAME};
  private static final int ATTACHMENT_META_NAME_COLUMN_DISPLAY_NAME = 0;

  public static String getContentFileName(Context context, Uri uri) {
    String filename = getFirstRowString(context, uri, ATTACHMENT_META_NAME_PROJECTION, null, null,
        null, ATTACHMENT_META_NAME_COLUMN_DISPLAY_NAME);
    return filename != null ? filename : uri.getLastPathSegment();
  }


  public static File getExternalFilesDir(final Context context, final String type) {
    // From KitKat on the system's app-specific external dir is used; older builds assemble the
    // path by hand, e.g. <external storage>/Android/data/<package>/pdf for type "pdf".
    File file = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? context.getExternalFilesDir(type) :
        new File(Environment.getExternalStorageDirectory() + "/Android/data/" +
            context.getPackageName() + File.separator + type);
    // The directory is created when missing; whether mkdirs succeeded is not checked.
    if (!file.exists()) {
      file.mkdirs();
    }
    return file;
  }



  /**
   * Runs the query and returns the getter's value for the given column of the first row.
   * defaultValue comes back when the cursor is null or empty, or when the query or the getter
   * throws; the inner finally closes the cursor even on the early return.
   */
  public static <T> T getFirstRowColumn(Context context, Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder, int column, T defaultValue, CursorGetter<T> getter) {
    try {
      ContentResolver resolver = context.getContentResolver();
      Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);

      if (cursor != null) {
        try {
          if (cursor.moveToFirst()) {
            return getter.get(cursor, column);
          }
        } finally {
          cursor.close();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return defaultValue;
  }

  /**
   * Returns the title of the file behind the uri.
   * @param context Activity 上下文
   * @param uri 想要获取文件名的 Uri
   * */
  public static String getFilename(Context context, Uri uri) {
    String fileName = null;
    // A null context or uri, a scheme other than file or content, or a failed query all leave the
    // result null.
    if(context == null || uri == null) {
      return fileName;
    }
    context = context.getApplicationContext();
    String scheme = uri.getScheme();
    if ("file".equals(scheme)) {
      fileName = uri.getLastPathSegment();
    } else if ("content".equals(scheme)) {
      Cursor cursor = null;
      try {
        // Asks only for the MediaStore title column; if the provider lacks it,
        // getColumnIndexOrThrow throws and the catch leaves fileName null.
        String[] projection = {MediaStore.Images.Media.TITLE};
        cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // The count check keeps moveToFirst and getString off an empty cursor.
        if (cursor != null && cursor.getCount() != 0) {
          int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
          cursor.moveToFirst();
          fileName = cursor.getString(columnIndex);
        }
      } catch (Throwable throwable) {} finally {
        if (cursor != null) cursor.close();
      }
    }

    return fileName;
  }


  /**
   * Same as the overload below with a null default.
   */
  public static String getFirstRowString(Context context, Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder, int column) {
    return getFirstRowString(context, uri, projection, selection, selectionArgs, sortOrder, column, null);
  }

  public static String getFirstRowString(Context context, Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder, int column, String defaultValue) {
    return getFirstRowColumn(context, uri, projection, selection, selectionArgs, sortOrder, column, defaultValue, STRING_GETTER);
  }


  /**
   * uri转换为真实路径
   *
   * @param context Activity 上下文
   * @param uri 想要将路径作为字符串的 Uri
   */
  public static String getPath(final Context context, final Uri uri) throws URISyntaxException {
    // For content Uris reads the "_data" column of the first row; file Uris return their path; any
    // other scheme, a failed query or an empty result gives null.
    if (uri == null) {
      return null;
    }

    if ("content".equalsIgnoreCase(uri.getScheme())) {
      String[] projection = {"_data"};
      Cursor cursor = null;

      try {
        cursor = context.getContentResolver().query(uri, projection, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow("_data");
        if (cursor.moveToFirst()) {
          return cursor.getString(columnIndex);
        }
      } catch (Throwable throwable) {
        throwable.fillInStackTrace();
      }finally {
        if(cursor != null) {
          cursor.close();
        }
      }
    }
    else if ("file".equalsIgnoreCase(uri.getScheme())) {
      return uri.getPath();
    }
    return null;
  }

  /**
   * 获取真实文件路径，content uri 会先复制到应用的 temp 目录
   */
  public static String getRealFilePath(final Context context, final Uri uri) {
    // Passes isTry as true so a SecurityException may trigger one retry through a file Uri.
    return getRealFilePathInner(context, uri, true);
  }


  /**
   * Scheme-less and file Uris return uri.getPath() directly. Content Uris are copied into a "temp"
   * folder under the app's external Documents dir and the copy's absolute path is returned, or
   * null when no copy exists. isTry limits the SecurityException fallback to one recursion.
   */
  public static String getRealFilePathInner(final Context context, final Uri uri, boolean isTry) {
    if (null == uri) {
      return null;
    }
    final String scheme = uri.getScheme();
    String data = null;
    if (scheme == null) {
      data = uri.getPath();
    } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
      data = uri.getPath();
    } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
      // ContentProvider
      String filename = getContentFileName(context, uri);
      File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
      File file = new File(dir, "temp");
      if (!file.exists()) {
        file.mkdirs();
      }
      if (filename != null) {
        // Keeps only the last name element, so a display name like "a/b/c.pdf" becomes "c.pdf".
        filename = new File(filename).getName();
      }
      File outputFile = new File(file, filename);
      // Catches names that still leave the temp folder, e.g. ".." resolves to the Documents dir
      // itself, which fails the prefix check and returns null.
      if (!isInsideDir(file, outputFile)) {
        return null;
      }
      if(outputFile.exists()) {
        // A copy left from an earlier call is removed before the new one is written.
        outputFile.delete();
      }
      // try-with-resources closes the input stream even when the copy throws.
      try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
        FilePlusUtils.fileCopy(inputStream, new FileOutputStream(outputFile));
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        // data is still null on this path, so a missing source also returns null.
        return data;
      } catch (IOException e) {
        e.printStackTrace();
        return null;
      } catch (SecurityException e){
        // When the provider denies access, the last path segment is tried as a plain file path; if
        // it exists, the recursive call with isTry false returns that path at once and outputFile
        // points at it.
        String lastPathSegment = uri.getLastPathSegment();
        if(isTry && !TextUtils.isEmpty(lastPathSegment)) {
          File file1 = new File(lastPathSegment);
          if(file1.exists()) {
            String realFilePathInner = FilePlusUtils.getRealFilePathInner(context, Uri.fromFile(file1), false);
            outputFile = new File(realFilePathInner);
          }
        }
      }

      // Reached after a successful copy, and also after a SecurityException, which leaves no copy
      // unless the retry found the file.
      data = outputFile.exists() ? outputFile.getAbsolutePath() : null;
    }
    return data;
  }

  private static boolean isInsideDir(File dir, File child) {
    try {
      // The trailing separator keeps a sibling such as temp2 from matching temp and makes the dir
      // itself fail; canonical paths resolve ".." and symbolic links. An IOException counts as
      // outside.
      String base = dir.getCanonicalPath() + File.separator;
      return child.getCanonicalPath().startsWith(base);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * 判断本地文件是否存在
   */
  public static boolean isFileExists(String path){
    // Null or empty paths count as missing.
    if(TextUtils.isEmpty(path)) {
      return false;
    }
    File file = new File(path);
    return file.exists();
  }

  /**
   * 判断给定的链接是否为本地文件
   */
  public static boolean isLocalUrl(String path) {
    return !TextUtils.isEmpty(path) && (path.toLowerCase().startsWith("file:") || path.toLowerCase().startsWith("/"));
  }
}
