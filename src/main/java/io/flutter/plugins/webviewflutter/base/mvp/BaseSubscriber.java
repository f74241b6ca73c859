/*
 * Turns each BaseEntity result into callbacks: accept routes the data to onSuccess or onFailure by
 * comparing the code with BaseEntity.SUCCESS_CODE, and onError, onComplete and onSubscription
 * return the RxJava callbacks that BasePresenter passes to subscribe. Every view call is skipped
 * while the view is null.
 */
package io.flutter.plugins.webviewflutter.base.mvp;

import org.reactivestreams.Subscription;

import io.flutter.plugins.webviewflutter.entity.BaseEntity;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public abstract class BaseSubscriber<T> implements Consumer<BaseEntity<T>> {

  public IBaseView iBaseView;

  public BaseSubscriber() {
  }

  public BaseSubscriber(IBaseView iBaseView) {
    this.iBaseView = iBaseView;
  }

  @Override
  public void accept(BaseEntity<T> baseEntity) {
    if (baseEntity.getCode() == BaseEntity.SUCCESS_CODE) {
      /**
       * 请求成功
       */
      onSuccess(baseEntity.getData());
    } else {
      /**
       * 请求失败
       */
      onFailure(baseEntity.getData());
    }
    // Runs after either branch, so a one-item stream calls requestOnCompleted twice: once here and
    // once from the Action returned by onComplete.
    onCompleted();
  }

  /**
   * 请求成功时调用
   */
  public abstract void onSuccess(T t);

  /**
   * 请求失败时调用
   */
  public void onFailure(T t) {

  }

  public Action onComplete() {
    // Bound to this subscriber, so an overridden onCompleted is what runs.
    return BaseSubscriber.this::onCompleted;
  }

  /**
   * 请求完成时调派
   */
  public void onCompleted() {
    if (iBaseView == null) {
      return;
    }
    iBaseView.requestOnCompleted();
  }

  /**
   * 请求发生异常时调用
   */
  public Consumer<Throwable> onError() {
    return throwable -> {
      throwable.printStackTrace();
      if (iBaseView == null) {
        return;
      }
      // The method argument is always empty here; then onCompleted is called because an errored
      // stream never runs the onComplete action.
      iBaseView.requestOnError(throwable.getMessage(), "");
      onCompleted();
    };
  }

  public Consumer<Subscription> onSubscription() {
    return subscription -> {
      if (iBaseView != null) {
        iBaseView.requestOnStart();
      }
      // Exactly one item is requested; more emissions wait for a request that never comes.
      subscription.request(1);
    };
  }



  public void setView(IBaseView iBaseView) {
    this.iBaseView = iBaseView;
  }
}
