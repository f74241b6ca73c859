/*
 * Marks Int values that must be one of the three PermissionUtils status codes, checked only in
 * source.
 */
package com.dorribex.utils

import androidx.annotation.IntDef

@IntDef(PermissionUtils.GRANTED, PermissionUtils.DENIED, PermissionUtils.BLOCKED_OR_NEVER_ASKED)
@Retention(AnnotationRetention.SOURCE)
annotation class PermissionStatus
