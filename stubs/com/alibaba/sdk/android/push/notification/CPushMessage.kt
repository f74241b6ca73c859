// Stand-in for Aliyun push's pass-through message (the push service can't be had here).
package com.alibaba.sdk.android.push.notification

data class CPushMessage(
    val messageId: String?,
    val title: String?,
    val content: String?,
    val traceInfo: String? = null,
)
