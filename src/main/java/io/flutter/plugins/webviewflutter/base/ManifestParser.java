/*
 * Holds package-level static state: the mock intent handler list read by the debug receiver code,
 * the application, and the WebView monitor listener. getMockIntentList returns the static list
 * itself, not a copy, so callers share one list.
 */
package io.flutter.plugins.webviewflutter.base;

import android.app.Application;
import android.content.Context;

import io.flutter.plugins.webviewflutter.base.mock.IMockIntent;

import java.util.ArrayList;
import java.util.List;

public class ManifestParser {
  private static final String IMOCKINTENT = "IMOCKINTENT";

  // Empty until mock intents are listed, so a caller can always iterate it.
  private static List<IMockIntent> iMockIntentList = new ArrayList<>();

  public static Application application;

  public static IMonitorWebviewListener iMonitorWebviewListener;

  public static IMonitorWebviewListener getIMonitorWebviewListener() {
    return iMonitorWebviewListener;
  }

  public static List<IMockIntent> getMockIntentList() {
    return iMockIntentList;
  }

  /**
   * Loads the named class and creates it through its no-argument constructor; a missing class
   * becomes an IllegalArgumentException and a failed construction a RuntimeException, both keeping
   * the cause. The cast to T is unchecked, so a wrong type only fails where the caller uses the
   * result.
   */
  private static <T> T parseModule(String className) {
    Class<?> clazz;
    try {
      clazz = Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new IllegalArgumentException("Unable to find ConfigModule implementation", e);
    }

    Object module;
    try {
      module = clazz.newInstance();
    } catch (InstantiationException e) {
      throw new RuntimeException("Unable to instantiate ConfigModule implementation for " + clazz, e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException("Unable to instantiate ConfigModule implementation for " + clazz, e);
    }

    return (T) module;
  }

  public static void parse(Context context) {
  }

  public static void init(Application application) {
  }

  public static void setIMonitorWebviewListener(
      IMonitorWebviewListener listener) {
    // Replaces any earlier listener; passing null makes getIMonitorWebviewListener return null.
    iMonitorWebviewListener = listener;
  }

}
