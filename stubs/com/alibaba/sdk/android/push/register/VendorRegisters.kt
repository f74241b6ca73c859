// Stand-ins for Aliyun push's Xiaomi, vivo and OPPO vendor channels (device services that can't
// be had here): each remembers that it was registered and with which keys.
package com.alibaba.sdk.android.push.register

import android.app.Application

object MiPushRegister {
    var appId: String? = null
        private set

    @JvmStatic
    fun register(application: Application, appId: String, appKey: String) {
        this.appId = appId
    }
}

object VivoRegister {
    var registered = false
        private set

    @JvmStatic
    fun registerAsync(application: Application) {
        registered = true
    }
}

object OppoRegister {
    var appKey: String? = null
        private set

    @JvmStatic
    fun registerAsync(application: Application, appKey: String, appSecret: String) {
        this.appKey = appKey
    }
}
