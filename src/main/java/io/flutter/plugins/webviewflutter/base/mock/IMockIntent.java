/*
 * Debug handler contract: actions to listen for, and a callback receiving them.
 */
package io.flutter.plugins.webviewflutter.base.mock;

import android.content.Intent;

public interface IMockIntent  {

  String[] getDebugIntentAction();

  void onGetDebugIntent(Intent intent);
}
