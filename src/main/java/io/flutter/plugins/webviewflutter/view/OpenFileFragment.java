/*
 * A view-less fragment, added to the FragmentManager under TAG, holds one pending file-chooser
 * callback and answers it from activity results. getLazySingleton finds or adds the fragment on
 * first get and attaches the MethodChannel. Callers then set mimeTypes, currentMimeType and a
 * callback. onActivityResult turns PictureSelector results, camera captures and system picker
 * results into Uri arrays for that callback, and clears the callback. Replacing the callback, or
 * destroying the fragment, answers the old one with null. Permission results are handed back to
 * PermissionManager with the stored mime settings.
 */
package io.flutter.plugins.webviewflutter.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebChromeClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorribex.utils.FileProviderUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.webviewflutter.base.DelayTaskDispatcher;
import io.flutter.plugins.webviewflutter.constant.AppConstant;
import io.flutter.plugins.webviewflutter.util.FileUtils;
import io.flutter.plugins.webviewflutter.util.PermissionManager;

import java.util.List;
import java.util.stream.Collectors;

public class OpenFileFragment extends Fragment {

    /**
     * Used both to add the fragment and to find it again. commit is asynchronous, so a fragment
     * just added can be found by this tag only after its transaction has executed.
     */
    public static final String TAG = "OpenFileFragment";
    public String[] mimeTypes;
    /**
     * Stays AppConstant.TYPE_NONE until setCurrentMimeType runs. It is passed with mimeTypes to
     * FileUtils.startJumpInsertPicture after an image permission result.
     */
    public int currentMimeType = AppConstant.TYPE_NONE;
    /**
     * Set on the first onResume and never reset here, so the dispatcher is created at most once
     * per instance.
     */
    public boolean hasRequestPrivilege = false;
    public MethodChannel methodChannel;
    /**
     * The chooser callback that is still waiting, or null. This class answers each callback at
     * most once, because every answering path clears the field first.
     */
    private OnDataCallbackWrapper valueCallback;
    private DelayTaskDispatcher delayTaskDispatcher;

    @Nullable
    private static OpenFileFragment findOpenFileFragment(@NonNull FragmentManager fragmentManager) {
        return (OpenFileFragment) fragmentManager.findFragmentByTag(TAG);
    }


    public interface Lazy<V> {
        V get();
    }


    /**
     * 首次获取时查找或创建fragment，并设置methodChannel
     */
    @NonNull
    public static Lazy<OpenFileFragment> getLazySingleton(FragmentManager fragmentManager,
                                                          MethodChannel methodChannel) {
        // get is synchronized, so concurrent first calls look up or add the fragment only once.
        // methodChannel is assigned only on that first call, and later calls return the cached
        // instance without checking the manager again.
        return new Lazy<OpenFileFragment>() {
            private OpenFileFragment openFileFragment;

            @Override
            public synchronized OpenFileFragment get() {
                if (openFileFragment == null) {
                    openFileFragment = getOpenFileFragment(fragmentManager);
                    openFileFragment.methodChannel = methodChannel;
                }
                return openFileFragment;
            }
        };
    }


    /**
     * Returns the existing tagged fragment, or adds a new one with no container view. It never
     * sets methodChannel.
     */
    public static OpenFileFragment getOpenFileFragment(@NonNull FragmentManager fragmentManager) {
        OpenFileFragment openFileFragment = findOpenFileFragment(fragmentManager);
        boolean isNewInstance = openFileFragment == null;
        if (isNewInstance) {
            openFileFragment = new OpenFileFragment();
            fragmentManager
                    .beginTransaction()
                    .add(openFileFragment, TAG)
                    .commit();
        }
        return openFileFragment;
    }


    /**
     * 设置新回调前，先以空结果结束旧回调
     */
    public void setValueCallback(OnDataCallbackWrapper callback) {
        // If the same wrapper is passed again, it is first answered with null and then stored
        // again as pending.
        onDataChooseBack();
        this.valueCallback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hasRequestPrivilege) {
            if (delayTaskDispatcher == null) {
                delayTaskDispatcher = new DelayTaskDispatcher();
            }
            hasRequestPrivilege = true;
        }
    }

    public void setMimeTypes(String[] mimeTypes) {
        this.mimeTypes = mimeTypes;
    }

    public void setCurrentMimeType(int currentMimeType) {
        this.currentMimeType = currentMimeType;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isGranted(String permission) {
        Activity activity = getActivity();
        // A detached fragment throws here rather than reporting the permission as not granted.
        if (activity == null) {
            throw new IllegalStateException("This fragment must be attached to an activity.");
        }
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isRevoked(String permission) {
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("This fragment must be attached to an activity.");
        }
        // True only when device policy has revoked the permission for this app's package. A
        // permission the user merely denied gives false.
        return activity.getPackageManager().isPermissionRevokedByPolicy(permission,
                getActivity().getPackageName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive with no pending callback are dropped. The callback is answered once,
        // so it is cleared here before any answer below.
        if (valueCallback == null) return;
        OnDataCallbackWrapper valueCallback = this.valueCallback;
        this.valueCallback = null;
        // For PictureSelector's request codes, results come from PictureSelector, and each selected
        // media path is turned into a Uri.
        if (resultCode == Activity.RESULT_OK
                && (requestCode == PictureConfig.CHOOSE_REQUEST || requestCode == PictureConfig.REQUEST_CAMERA)) {
            // An empty selection gives an empty Uri array, not null.
            List<Uri> uris = PictureSelector.obtainSelectorList(data).stream().map(media -> Uri.parse(media.getPath())).collect(Collectors.toList());
            valueCallback.onReceiveValue(uris.toArray(new Uri[]{}));
            return;
        }

        if (data == null) {
            //拍照
            // 这里点击空白处取消掉，也都走到了这块，不是拍照的话，此时获取到的图片文件大小就是 0，直接回调 null 即可
            long size = FileUtils.getFileSizeAndDelete(FileUtils.photoFile);
            if (size == 0) {
                valueCallback.onReceiveValue(null);
            } else {
                // data is null on this path, so the Uri comes from the static
                // FileUtils.curImageUri and not from the result Intent.
                valueCallback.onReceiveValue(new Uri[]{FileUtils.curImageUri});
            }
            return;
        }
        // REQUEST_PIC_CODE handles a single Uri through parseResult and a multi-selection through
        // ClipData, and delivers null when neither is present. Other codes with data never call
        // the callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && requestCode == FlutterWebChromeClient.REQUEST_PIC_CODE) {
            if (data.getData() != null) {
                // parseResult returns null unless resultCode is RESULT_OK, so a cancelled pick
                // that still carries data is answered with null.
                valueCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                return;
            }
            //兼容选图。
            if (data.getClipData() != null) {
                valueCallback.onReceiveValue(FileProviderUtils.getClipDataUris(data));
                return;
            }
            valueCallback.onReceiveValue(null);
        }
    }

    /**
     * Answers any pending callback with null and clears it. With nothing pending it does nothing,
     * so repeated calls have no further effect.
     */
    public void onDataChooseBack() {
        if (valueCallback != null) {
            valueCallback.onReceiveValue(null);
            valueCallback = null;
        }
    }

    @Override
    public void onDestroy() {
        // The dispatcher is null if onResume never ran, hence the check.
        if (delayTaskDispatcher != null) {
            delayTaskDispatcher.clear();
        }
        // Runs before super.onDestroy so no pending callback outlives the fragment unanswered.
        onDataChooseBack();
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only base and image permission codes are handled. They are re-requested through
        // PermissionManager with REQUEST_PIC_PRIVILEGE_CODE. Image requests then open the picker with the stored
        // mimeTypes and currentMimeType; base requests have no follow-up action.
        boolean isRequestImage = PermissionManager.isRequestImage(requestCode);
        boolean isRequestBase = PermissionManager.isRequestBase(requestCode);
        if (isRequestBase || isRequestImage) {
            PermissionManager.requestPermissions(this,
                    methodChannel,
                    PermissionManager.REQUEST_PIC_PRIVILEGE_CODE,
                    "您已拒绝本地存储或者拍照权限，如需上传图片或视频，请到设置页开启此权限",
                    null,
                    isRequestBase ? null : () -> FileUtils.startJumpInsertPicture(this, mimeTypes, currentMimeType),//上传媒体文件插入
                    false,
                    permissions
            );
        }
    }
}
