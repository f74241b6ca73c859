/*
 * Checks runtime permissions for a Fragment and either asks the system for the missing ones or,
 * when asking is not wanted or would be pointless, shows a toast and notifies the Dart side over a
 * MethodChannel. requestPermissions is the core path, and requestCameraPrivilege wraps it for the
 * camera with forced asking and a cancel action that answers uploadCallback with null. A
 * per-permission flag kept through SpHelper records that a permission was asked before. Together
 * with shouldShowRequestPermissionRationale, that flag separates "never asked" from "denied with
 * never ask again". Callers can match the request code later with isRequestBase and
 * isRequestImage.
 */
package io.flutter.plugins.webviewflutter.util;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.webkit.ValueCallback;
import android.widget.Toast;

import androidx.annotation.Nullable;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PermissionManager {

    public static final int REQUEST_PIC_PRIVILEGE_CODE = 101;//请求图片权限
    /**
     * Neither predicate below tests 103, so a result carrying this code matches neither of them.
     */
    public static final int REQUEST_PIC_PRIVILEGE_PIC_CODE = 103;//授权之后继续拍照上传图片
    public static final int REQUEST_STORAGE_PRIVILEGE_CODE = 102;//请求文件权限

    public static boolean isRequestBase(int requestCode) {
        return requestCode == REQUEST_STORAGE_PRIVILEGE_CODE;
    }

    public static boolean isRequestImage(int requestCode) {
        return requestCode == REQUEST_PIC_PRIVILEGE_CODE;
    }

    /**
     * 获取摄像头权限
     */
    public static void requestCameraPrivilege(Fragment fragment, MethodChannel channel, ValueCallback<Uri[]> uploadCallback) {
        // The cancel action runs whenever the camera permission is still missing, including right
        // after the system dialog opens, so uploadCallback gets null before the user answers.
        PermissionManager.requestPermissions(fragment, channel, PermissionManager.REQUEST_PIC_PRIVILEGE_CODE, "您已拒绝拍照权限，如需使用拍照，请到设置页开启此权限", () -> {
            uploadCallback.onReceiveValue(null);
        }, null, true, Manifest.permission.CAMERA);
    }


    /**
     * 请求权限，forceRequest=false 或用户已勾选不再询问时，
     * 不调起系统弹框授权，而是弹出自定义提示。
     *
     * @param permissions 请求的权限。
     * @return 系统版本低于 M 时为 false，否则为 true。
     */
    public static boolean requestPermissions(Fragment fragment, MethodChannel channel, int requestCode,//
                                             String content, @Nullable Runnable cancelCallBack,//
                                             @Nullable Runnable agreeCallBack, boolean forceRequest, String... permissions) {
        // A null varargs array counts as nothing to ask for, so agreeCallBack runs and true is
        // returned.
        if (permissions != null) {
            // Below Android M, permissions are granted at install time, so nothing is checked,
            // neither callback runs and the caller gets false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionResult;
                List<String> deniedPermissions = new ArrayList<>();
                int notRemindCount = 0;
                for (String permission : permissions) {
                    // Empty names are skipped and count as neither granted nor denied.
                    if (TextUtils.isEmpty(permission)) {
                        continue;
                    }
                    permissionResult = fragment.getContext().checkSelfPermission(permission);
                    if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permission);
                    }
                    // Already request permissions and user denied, and checked the option "never ask again".
                    // Before the first request there is no rationale either, so only a permission
                    // asked before counts.
                    if (permissionResult == PackageManager.PERMISSION_DENIED && SpHelper.getBoolean(fragment.getContext(), SpHelper.permissionKey(permission), false)
                            && !fragment.shouldShowRequestPermissionRationale(permission)) {
                        notRemindCount++;
                    }
                }
                if (!deniedPermissions.isEmpty()) {
                    // The system dialog is skipped when the caller did not force it, or when a
                    // denied permission was asked before and now has no rationale; the system
                    // treats that case as never ask again and would deny it at once.
                    if (!forceRequest || notRemindCount > 0) {
                        if (!TextUtils.isEmpty(content)) {
                            Toast.makeText(fragment.getContext(), content, Toast.LENGTH_SHORT).show();
                        }
                        Map<String, Object> arguments = new ArrayMap<>();
                        arguments.put("banToast", content);
                        // The Dart side gets the same text under banToast, so it can show its own
                        // decline dialog.
                        NetUtils.invokeMethod(channel,"onShowDeclinePrivillegeDialog", arguments);
                    } else {
                        // The flags are written before the request, so the next call reads a
                        // missing rationale as never ask again rather than as a first request.
                        for (String permission : deniedPermissions) {
                            SpHelper.putBoolean(fragment.getContext(), SpHelper.permissionKey(permission), true);
                        }
                        fragment.requestPermissions(deniedPermissions.toArray(new String[0]), requestCode);
                    }
                    // This runs in both branches, so the caller sees cancellation whenever
                    // anything is missing, even when the dialog was just opened.
                    if (cancelCallBack != null) {
                        cancelCallBack.run();
                    }
                } else {
                    if (agreeCallBack != null) {
                        agreeCallBack.run();
                    }
                }
                return true;
            } else {
                return false;
            }
        } else {
            if (agreeCallBack != null) {
                agreeCallBack.run();
            }
            return true;
        }
    }

}
