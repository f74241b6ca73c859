/*
 * Receives the debug broadcasts registered by DebugInitRecieverCommand and passes each intent to
 * every handler in ManifestParser's list, so handlers must check the action themselves.
 */
package io.flutter.plugins.webviewflutter.base.mock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.flutter.plugins.webviewflutter.base.ManifestParser;

import java.util.List;

public class MockBroadcastReciever extends BroadcastReceiver {

  public MockBroadcastReciever() {
  }

  @Override public void onReceive(Context context, Intent intent) {
    List<IMockIntent> iMockIntentList = ManifestParser.getMockIntentList();
    for (IMockIntent iMockIntent : iMockIntentList) {
      iMockIntent.onGetDebugIntent(intent);
    }
  }
}
