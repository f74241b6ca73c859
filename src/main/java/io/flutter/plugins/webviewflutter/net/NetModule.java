package io.flutter.plugins.webviewflutter.net;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * The HTTP client of NetUtils' requests. Every module shares one OkHttpClient, so its connection
 * pool and threads are reused.
 */
public class NetModule {
  private static final OkHttpClient CLIENT = new OkHttpClient();

  public NetModule(Context context) {
  }

  public OkHttpClient getOkHttpClient() {
    return CLIENT;
  }
}
