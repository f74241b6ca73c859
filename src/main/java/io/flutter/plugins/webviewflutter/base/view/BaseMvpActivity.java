/*
 * Base Activity for the MVP pattern: onCreate creates a DialogManager, gets the presenter from
 * getPresenter and attaches itself, sets the layout and then calls init, so subclasses can use
 * both the presenter and the views inside init. As an IBaseView it shows a loading dialog when a
 * request starts and dismisses it on completion; onDestroy detaches the presenter, which disposes
 * its active subscriptions, before dismissing the dialog.
 */
package io.flutter.plugins.webviewflutter.base.view;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import io.flutter.plugins.webviewflutter.base.mvp.BasePresenter;
import io.flutter.plugins.webviewflutter.base.mvp.IBaseView;
import io.flutter.plugins.webviewflutter.dialog.DialogManager;

public abstract class BaseMvpActivity<P extends BasePresenter> extends Activity
    implements IBaseView {

  private DialogManager dialogManager;
  public P iBasePresenter;

  public abstract P getPresenter();

  @LayoutRes
  public abstract int getLayoutId();

  public abstract void init(@Nullable Bundle savedInstanceState);

  public void dismissDialog() {
    if (dialogManager != null) {
      dialogManager.dismiss(this);
    }
  }

  public String getDialogMessage() {
    return "";
  }


  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created before the presenter is attached because requestOnStart and requestOnCompleted use
    // it directly, without a null check.
    dialogManager = new DialogManager();
    iBasePresenter = getPresenter();
    if (iBasePresenter != null) {
      iBasePresenter.onAttach(this);
    }
    setContentView(getLayoutId());
    init(savedInstanceState);
  }

  @Override
  public void finish() {
    // The dialog is dismissed before finishing so it does not outlive the closing Activity.
    dismissDialog();
    super.finish();
  }

  @Override
  public void onDestroy() {
    if (iBasePresenter != null) {
      iBasePresenter.onDetach();
    }
    dismissDialog();
    super.onDestroy();
  }

  @Override
  public void requestOnStart() {
    dialogManager.showLoading(this, getDialogMessage());
  }

  @Override
  public void requestOnCompleted() {
    dialogManager.dismiss(this);
  }

  @Override
  public void requestOnError(String error, String method) {
  }
}
