/*
 * Builds permission dialogs for a Fragment, choosing camera or storage wording from the permission
 * given. request makes a dialog whose confirm button opens the permission settings screen, and
 * topToast makes a title-less guide pinned near the top of the window. Both return the dialog
 * unshown, so the caller must call show.
 */
package io.flutter.plugins.webviewflutter.dialog;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.flutter.plugins.webviewflutter.R;

import java.util.Arrays;

import com.hjq.permissions.XXPermissions;

public class PermissionDialog {
    public static AlertDialog request(Fragment fragment, String permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.RoundedDialog);
        View view = fragment.getLayoutInflater().inflate(R.layout.permission_setting_dialog, null);
        builder.setView(view);

        String title;
        String content;
        // Any permission other than CAMERA, including null, falls back to the storage wording.
        if (Manifest.permission.CAMERA.equals(permission)) {
            title = fragment.getString(R.string.permission_never_ask_camera_title);
            content = fragment.getString(R.string.permission_never_ask_camera_content);
        } else {
            title = fragment.getString(R.string.permission_never_ask_storage_title);
            content = fragment.getString(R.string.permission_never_ask_storage_content);
        }
        TextView titleView =  view.findViewById(R.id.permission_setting_dialog_title);
        // Views are null-checked so a layout lacking one of these ids still yields a dialog.
        if(titleView != null){
            titleView.setText(title);
        }
        TextView contentView =  view.findViewById(R.id.permission_setting_dialog_content);
        if(contentView != null){
            contentView.setText(content);
        }
        final AlertDialog dialog = builder.create();
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView cancelButton = view.findViewById(R.id.permission_setting_cancel_btn);
        if(cancelButton != null) {
            cancelButton.setOnClickListener(v -> dialog.dismiss());
        }

        TextView confirmButton =  view.findViewById(R.id.permission_setting_confirm_btn);
        if(confirmButton != null) {
            // Dismisses, then XXPermissions opens the settings page where the user can grant the
            // permission; requireContext throws if the fragment is no longer attached.
            confirmButton.setOnClickListener(v -> {
                dialog.dismiss();
                XXPermissions.startPermissionActivity(fragment.requireContext(), permission);
            });
        }

        return dialog;
    }

    public static AlertDialog topToast(Fragment fragment, String[] permissions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.RoundedDialog);
        View view = fragment.getLayoutInflater().inflate(R.layout.permission_request_guide, null);
        builder.setView(view);

        String title;
        String content;
        // CAMERA anywhere in the array selects camera wording, even when storage permissions are
        // requested too; an empty array gives storage wording.
        if (Arrays.asList(permissions).contains(Manifest.permission.CAMERA)) {
            title = fragment.getString(R.string.permission_toast_camera_title);
            content = fragment.getString(R.string.permission_toast_camera_content);
        } else {
            title = fragment.getString(R.string.permission_toast_storage_title);
            content = fragment.getString(R.string.permission_toast_storage_content);
        }
        TextView titleView =  view.findViewById(R.id.permission_request_guide_title);
        if(titleView != null){
            titleView.setText(title);
        }
        TextView contentView =  view.findViewById(R.id.permission_request_guide_content);
        if(contentView != null){
            contentView.setText(content);
        }


        final AlertDialog dialog = builder.create();


        // Requested before show, while the window has no content yet, which requestWindowFeature
        // requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final WindowManager.LayoutParams params = window.getAttributes();
        // With TOP gravity, y is an offset down from the top edge, so the guide sits 20 pixels
        // below it, centred horizontally.
        params.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        params.y = 20;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(params);

        return dialog;
    }
}
