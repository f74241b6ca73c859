// Stand-in for Aliyun push's Huawei vendor channel (a device service that can't be had here).
package com.alibaba.sdk.android.push.huawei

import android.app.Application

object HuaWeiRegister {
    var registered = false
        private set

    @JvmStatic
    fun register(application: Application) {
        registered = true
    }
}
