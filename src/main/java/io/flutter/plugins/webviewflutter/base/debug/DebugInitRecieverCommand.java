/*
 * Builds one IntentFilter from every action named by the handlers in ManifestParser's mock list
 * and registers a MockBroadcastReciever for it on the given context, so those broadcasts reach the
 * handlers.
 */
package io.flutter.plugins.webviewflutter.base.debug;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import io.flutter.plugins.webviewflutter.base.ManifestParser;
import io.flutter.plugins.webviewflutter.base.mock.IMockIntent;
import io.flutter.plugins.webviewflutter.base.mock.MockBroadcastReciever;

import java.util.List;

public class DebugInitRecieverCommand {

  public void initExec(Context appContext) {


    IntentFilter intentFilter = new IntentFilter();

    List<IMockIntent> iMockIntentList = ManifestParser.getMockIntentList();
    for (IMockIntent iMockIntent : iMockIntentList) {
      // Null handlers and handlers returning a null action array are skipped.
      if (iMockIntent != null && iMockIntent.getDebugIntentAction() != null) {
        for (String action : iMockIntent.getDebugIntentAction()) {
          if (!TextUtils.isEmpty(action)) {
            intentFilter.addAction(action);
          }
        }
      }
    }

    // Each call registers a new receiver, so calling initExec twice delivers every matching
    // broadcast twice.
    appContext.registerReceiver(new MockBroadcastReciever(), intentFilter);

  }
}
