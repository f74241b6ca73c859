/*
 * Sorts the runtime state of one Android permission for a fragment into one of three Int codes,
 * and offers string helpers for finding a permission name in an array. getPermissionStatus checks
 * the grant first and only then reads the rationale flag to tell an ordinary denial from the other
 * case. externalPermission builds a new array of the three media read permissions on every access.
 * containsPermission compares each element through equalsPermission.
 */
package com.dorribex.utils

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object PermissionUtils {

    // 权限已授予
    const val GRANTED = 0

    // 权限被拒绝，但可以再次请求
    const val DENIED = 1

    // 权限被拒绝且选择了“不再询问”，需要引导至设置
    const val BLOCKED_OR_NEVER_ASKED = 2

    // 新版 Android 的存储权限
    const val READ_MEDIA_IMAGES = android.Manifest.permission.READ_MEDIA_IMAGES
    const val READ_MEDIA_VIDEO = android.Manifest.permission.READ_MEDIA_VIDEO
    const val READ_MEDIA_AUDIO = android.Manifest.permission.READ_MEDIA_AUDIO

    /**
     * 获取外部存储（相册）的读取权限数组，可以一次性请求多个
     */
    val externalPermission: Array<String>
        get() = arrayOf(
            READ_MEDIA_IMAGES,
            READ_MEDIA_VIDEO,
            READ_MEDIA_AUDIO
        )

    /**
     * 获取单个权限的状态
     * @param fragment 你的Fragment
     * @param androidPermissionName 要判断的权限名
     */
    fun getPermissionStatus(fragment: Fragment, androidPermissionName: String): Int {
        // 确保 context 存在，避免崩溃
        if (fragment.context == null) return DENIED

        // This is reached only with a non-null context, so requireContext has a context to return.
        if (ContextCompat.checkSelfPermission(
                fragment.requireContext(),
                androidPermissionName
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // 权限未授予，继续检查是否是 "不再询问"
            if (fragment.shouldShowRequestPermissionRationale(androidPermissionName)) {
                // 应该展示权限原因，说明是普通拒绝
                return DENIED
            } else {
                // 不应该展示，可能是首次请求，也可能是被永久拒绝
                return BLOCKED_OR_NEVER_ASKED
            }
        }
        // A granted permission returns here whatever the rationale flag would say.
        return GRANTED
    }

    /**
     * 比较两个权限名称字符串是否完全一致
     * 先比较长度，再从后往前逐字符比较。
     *
     * @param permission1 （非空）第一个权限名称
     * @param permission2 （非空）第二个权限名称
     * @return `true` 表示两个权限完全相同；`false` 表示不完全相同
     */
    fun equalsPermission(permission1: String, permission2: String): Boolean {
        val length = permission1.length
        if (length != permission2.length) {
            return false
        }
        // Lengths are equal here, so every index is valid in both strings; "a.b.X" against "a.b.Y"
        // fails on the very first, last-character check.
        for (i in length - 1 downTo 0) {
            if (permission1[i] != permission2[i]) {
                return false
            }
        }
        // Same result as ordinary string equality, including two empty strings.
        return true
    }

    /**
     * 判断指定的权限是否存在于权限数组内
     *
     * @param permissions （非空）权限名称数组，元素可包含空字符串
     * @param permission （非空）要查找的权限名称
     * @return `true` 表示数组中包含目标权限；`false` 表示不包含或数组为空
     */
    @Suppress("unused")
    fun containsPermission(permissions: Array<String>, permission: String): Boolean {
        // The loop below would also return false for an empty array.
        if (permissions.isEmpty()) {
            return false
        }
        for (aPermission in permissions) {
            // An empty element matches only an empty target, since the lengths differ otherwise.
            if (equalsPermission(aPermission, permission)) {
                return true
            }
        }
        return false
    }
}
