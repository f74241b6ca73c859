/*
 * Shows and dismisses a single loading dialog over an Activity, keeping the Dialog in a field
 * between calls. Showing and dismissing are gated by isValidContext, so a finishing or destroyed
 * Activity is skipped.
 */
package io.flutter.plugins.webviewflutter.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import io.flutter.plugins.webviewflutter.R;

public class DialogManager {

    private Dialog dialog;

    /**
     * Null is invalid; non-Activity contexts always pass, while an Activity fails once finishing,
     * or from API 17 also once destroyed.
     */
    public static boolean isValidContext(Context context) {
        if (context == null) {
            return false;
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return false;
                }
            } else if (activity.isFinishing()) {
                return false;
            }
        }

        return true;
    }

    private void showInnerLoading(Activity context, String message, boolean cancelable) {
        if (context == null) {
            return;
        }
        // The dialog is built only when none exists, so the message of a later call is ignored
        // until dismiss clears the field.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.LoadingDialog);
            dialog.setContentView(R.layout.dialog_loading);
            TextView txtProgress = dialog.findViewById(R.id.tv_progress);
            if (!TextUtils.isEmpty(message)) {
                txtProgress.setVisibility(View.VISIBLE);
                txtProgress.setText(message);
            } else {
                txtProgress.setVisibility(View.GONE);
            }
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setDimAmount(0f);
        }
        // Cancel flags are reapplied on every call, even to an existing dialog.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        if (isValidContext(context)) {
            dialog.show();
        }
    }

    public void dismiss(Activity context) {
        if (dialog != null) {
            if (isValidContext(context)) {
                dialog.dismiss();
            }
            // The field is cleared even when the context is invalid and dismiss is skipped, so the
            // next show builds a new dialog.
            dialog = null;
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void showLoading(Activity context) {
        showInnerLoading(context, "", false);
    }

    public void showLoading(Activity context, String msg) {
        showInnerLoading(context, msg, false);
    }
}
