/*
 * Callbacks a view receives when a request starts, completes or fails.
 */
package io.flutter.plugins.webviewflutter.base.mvp;

public interface IBaseView {

  /**
   * 请求数据时需要
   */
  void requestOnStart();

  /**
   * 请求数据完成时需要
   */
  void requestOnCompleted();

  /**
   * 请求数据失败时需要
   */
  void requestOnError(String e, String method);

}
