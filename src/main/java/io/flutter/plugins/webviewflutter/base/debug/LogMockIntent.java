/*
 * Debug handler for the single broadcast action shown in the class comment; it reads the CAN_LOG
 * boolean extra from matching intents.
 */
package io.flutter.plugins.webviewflutter.base.debug;

import android.content.Intent;

import io.flutter.plugins.webviewflutter.base.mock.IMockIntent;

/**
 * adb shell am broadcast -a com.dorribex.action.BAN_LOG --ez CAN_LOG true
 */
public class LogMockIntent implements IMockIntent {

  public static final String MOCK_BAN_LOG = "com.dorribex.action.BAN_LOG";
  public static final String CAN_LOG = "CAN_LOG";

  @Override
  public String[] getDebugIntentAction() {
    return new String[]{MOCK_BAN_LOG};
  }

  @Override
  public void onGetDebugIntent(Intent intent) {
    String action = intent.getAction();
    // MockBroadcastReciever hands every intent to every handler, so this switch lets intents meant
    // for other handlers pass without effect.
    switch (action) {
      case MOCK_BAN_LOG:
        // A broadcast sent without the CAN_LOG extra reads as true.
        boolean isDebug = intent.getBooleanExtra(CAN_LOG, true);
        break;
    }
  }
}
