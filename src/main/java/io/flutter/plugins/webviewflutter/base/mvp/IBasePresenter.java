/*
 * Presenter lifecycle contract: attach a view, then detach when it is destroyed.
 */
package io.flutter.plugins.webviewflutter.base.mvp;

public interface IBasePresenter<V extends IBaseView> {
  /**
   * 绑定视图
   */
  void onAttach(V v);

  /**
   * 在onDestroy调用
   */
  void onDetach();
}
