/*
 * Base presenter that holds a view and runs RxJava Flowables of BaseEntity through a
 * BaseSubscriber, keeping each resulting Disposable so onDetach can cancel the active ones. The
 * subscribe overloads chain: the two-argument and Callable forms observe on the Android main
 * thread, the three-argument form adds a subscribe scheduler from
 * ThreadFactory.createRefreshExecutor, and the four-argument form does the work. onAttach must
 * come before subscribe, because each subscriber receives whatever view is attached at that
 * moment.
 */
package io.flutter.plugins.webviewflutter.base.mvp;

import io.reactivex.annotations.NonNull;

import io.flutter.plugins.webviewflutter.constant.AppConstant;
import io.flutter.plugins.webviewflutter.entity.BaseEntity;
import io.flutter.plugins.webviewflutter.util.RxUtil;
import io.flutter.plugins.webviewflutter.util.ThreadFactory;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BasePresenter<V extends IBaseView> implements IBasePresenter<V> {
  public V iBaseView;
  public List<Disposable> disposables = new ArrayList<>();

  @Override
  public void onAttach(V v) {
    iBaseView = v;
  }

  @Override
  public void onDetach() {
    if (iBaseView != null) {
      // The view is told the request is complete before disposal, since disposed streams deliver
      // no further completion callbacks.
      iBaseView.requestOnCompleted();
    }
    // Null and already disposed entries are skipped.
    for (Disposable disposable : disposables) {
      if (disposable != null && !disposable.isDisposed()) {
        disposable.dispose();
      }
    }
  }

  public <T> void subscribe(Flowable<BaseEntity<T>> flowable, BaseSubscriber<T> subscriber) {
    subscribe(flowable, subscriber, AndroidSchedulers.mainThread());
  }

  /**
   * The Callable runs on the subscribe scheduler and its single result is emitted before
   * completion; an exception thrown by call reaches the subscriber's onError consumer.
   */
  public <T> void subscribeInThread(final Callable<BaseEntity<T>> runnable,
      BaseSubscriber<T> subscriber) {
    Flowable<BaseEntity<T>> flowable = Flowable.create(new FlowableOnSubscribe<BaseEntity<T>>() {
      @Override
      public void subscribe(@NonNull FlowableEmitter<BaseEntity<T>> emitter) throws Exception {
        emitter.onNext(runnable.call());
        emitter.onComplete();
      }
    }, BackpressureStrategy.LATEST);
    subscribe(flowable, subscriber, AndroidSchedulers.mainThread());
  }

  public <T> void subscribe(Flowable<BaseEntity<T>> flowable, BaseSubscriber<T> subscriber,
      Scheduler observeScheduler) {
    // A new scheduler is built from ThreadFactory.createRefreshExecutor on every call of this
    // overload.
    subscribe(flowable, subscriber, observeScheduler,
        Schedulers.from(ThreadFactory.createRefreshExecutor()));
  }

  public <T> void subscribe(Flowable<BaseEntity<T>> flowable, BaseSubscriber<T> subscriber,
      Scheduler observeScheduler, Scheduler subscribeScheduler) {

    // 最多保留20个订阅，超出时释放最早的
    while (disposables.size() > AppConstant.MAX_DISPOSABLE_SIZE) {
      
      // Entries are disposed before removal because removing one from the list alone would not
      // cancel its work; the loop trims down to AppConstant.MAX_DISPOSABLE_SIZE and the new entry
      // is then appended, so the list holds at most that limit plus one.
      Disposable firstSubscriber = disposables.get(0);
      RxUtil.disposeHelper(firstSubscriber);
      disposables.remove(firstSubscriber);
    }
    
    // This overwrites any view passed to the subscriber's constructor; before onAttach it sets
    // null, and the subscriber then skips all view calls.
    subscriber.setView(iBaseView);
    // The subscriber is the onNext consumer, and its onSubscription consumer requests a single
    // item, so only the first emission reaches accept.
    Disposable disposable =
        flowable.subscribeOn(subscribeScheduler).observeOn(observeScheduler).subscribe(subscriber,
            subscriber.onError(), subscriber.onComplete(), subscriber.onSubscription());
    disposables.add(disposable);
  }
}
