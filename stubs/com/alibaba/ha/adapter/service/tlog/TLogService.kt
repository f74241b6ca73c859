// Stand-in for Aliyun TLog (a remote log service that can't be had here): it writes to logcat.
package com.alibaba.ha.adapter.service.tlog

import android.util.Log

object TLogService {
    @JvmStatic
    fun logi(module: String, tag: String, message: String) {
        Log.i("$module/$tag", message)
    }

    @JvmStatic
    fun logw(module: String, tag: String, message: String) {
        Log.w("$module/$tag", message)
    }

    @JvmStatic
    fun logw(module: String, tag: String, t: Throwable) {
        Log.w("$module/$tag", t)
    }

    @JvmStatic
    fun loge(module: String, tag: String, message: String) {
        Log.e("$module/$tag", message)
    }

    @JvmStatic
    fun loge(module: String, tag: String, t: Throwable) {
        Log.e("$module/$tag", t.message, t)
    }
}
