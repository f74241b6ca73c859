/*
 * Handles the picture selector's permission requests and keeps a per-permission memory of what was
 * asked. A request for storage read is replaced by the set in PermissionUtils.externalPermission.
 * If any permission was asked before and is now blocked, a settings dialog opens and the method
 * stops. Otherwise a top toast dialog is shown, XXPermissions asks the system, and the result goes
 * to the selector's callback. SharedPreferences, injected through Koin, record each permission
 * that went through a request, so later calls can tell a blocked permission from one never asked.
 */
package com.dorribex.core.imageselector

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.view.ViewGroup
import androidx.core.content.edit
import androidx.fragment.app.Fragment

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener
import com.luck.picture.lib.interfaces.OnRequestPermissionListener
import com.dorribex.flutter_app.ui.dialog.PermissionDialog
import com.dorribex.utils.PermissionUtils

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * Holds the top toast shown during the system request; requestPermission overwrites it and both
 * callbacks dismiss it.
 */
class ImageSelectorPermissionListener(var dialog: AlertDialog?) :
    OnPermissionsInterceptListener, KoinComponent {

    var tag = "ImageSelectorPermissionListener"

    /**
     * Preference key per permission; for example, android.permission.CAMERA becomes
     * check_android.permission.CAMERA.
     */
    fun permissionKey(permission: String) = "check_$permission"

    override fun requestPermission(
        fragment: Fragment?,
        permissionArray: Array<String>,
        call: OnRequestPermissionListener
    ) {
        // With no fragment or no attached context, the method returns without calling call, so the
        // selector gets no answer.
        if (fragment == null || fragment.context == null) return
        val context = fragment.requireContext()
        var permissionArray = permissionArray

        // If storage read is requested, the whole array is replaced by the set from
        // externalPermission. That set is also what call receives.
        if (PermissionUtils.containsPermission(
                permissionArray,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) permissionArray = PermissionUtils.externalPermission
        // The status name covers both blocked and never-asked permissions, so the stored flag is
        // checked first. Only a permission recorded as asked before and now reported with that
        // status opens the settings dialog.
        for (item in permissionArray) {
            // Asked before and now denied: show the settings dialog instead of requesting again
            if (sp.getBoolean(permissionKey(item), false)
                && PermissionUtils.BLOCKED_OR_NEVER_ASKED == PermissionUtils.getPermissionStatus(fragment, item)
            ) {

                fragment.shouldShowRequestPermissionRationale(item)
                PermissionDialog.request(fragment, item).apply {
                    show()
                    window?.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                return
            }

        }

        // Kept so that both callbacks report the same array that was requested, after any storage
        // swap.
        val requestPermissions = permissionArray
        dialog = PermissionDialog.topToast(fragment, permissionArray)
        dialog?.show()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        XXPermissions.with(context).permission(*permissionArray)
            .request(object : OnPermissionCallback {
                // Each granted permission is recorded, even when only some were granted.
                override fun onGranted(permissions: MutableList<String?>, allGranted: Boolean) {
                    Timber.tag(tag).d("onGranted: $permissions")
                    dialog?.dismiss()
                    permissions.filterNotNull()
                        .forEach {
                            sp.edit {
                                putBoolean(
                                    permissionKey(it),
                                    true
                                )
                            }
                        }
                    // With some permissions denied, onDenied answers the selector instead.
                    if (allGranted) call.onCall(requestPermissions, true)

                }

                override fun onDenied(permissions: MutableList<String?>, doNotAskAgain: Boolean) {
                    Timber.tag(tag).d("onDenied: $permissions")
                    dialog?.dismiss()
                    // When denial is permanent, only the first denied permission gets the settings
                    // dialog, call is not invoked and no flag is written.
                    if (doNotAskAgain) {
                        Timber.tag(tag).d("doNotAskAgain")
                        PermissionDialog.request(fragment, permissions[0]).apply {
                            this.show()
                            window?.setLayout(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        }
                    } else {
                        permissions.filterNotNull().forEach {
                            sp.edit {
                                putBoolean(
                                    permissionKey(it),
                                    true
                                )
                            }
                        }
                        call.onCall(requestPermissions, false)
                    }
                }

            })

    }

    /**
     * Always false, so the selector never sees the permissions as already granted.
     */
    override fun hasPermissions(fragment: Fragment?, permissionArray: Array<String>): Boolean =
        false

    private val sp by inject<SharedPreferences>()
}
