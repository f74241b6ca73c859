// Stand-in for Aliyun push's Honor vendor channel (a device service that can't be had here).
package com.alibaba.sdk.android.push

import android.app.Application

object HonorRegister {
    var registered = false
        private set

    @JvmStatic
    fun register(application: Application) {
        registered = true
    }
}
