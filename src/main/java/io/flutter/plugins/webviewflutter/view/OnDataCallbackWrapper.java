/*
 * Forwards a file chooser result to a wrapped ValueCallback, doing nothing when that callback is
 * null and catching any exception it throws so the failure stops here.
 */
package io.flutter.plugins.webviewflutter.view;

import android.net.Uri;
import android.webkit.ValueCallback;

public class OnDataCallbackWrapper implements ValueCallback<Uri[]> {
    public ValueCallback<Uri[]> valueCallback;

    public OnDataCallbackWrapper(ValueCallback<Uri[]> uris) {
        this.valueCallback = uris;
    }

    @Override
    public void onReceiveValue(Uri[] value) {
        if (valueCallback != null) {
            try {
                valueCallback.onReceiveValue(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
