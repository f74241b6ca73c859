// Stand-in for Aliyun push's PushInitConfig (the push service can't be had here).
package com.alibaba.sdk.android.push.noonesdk

import android.app.Application

class PushInitConfig private constructor(val application: Application?, val appKey: String?, val appSecret: String?) {
    class Builder {
        private var application: Application? = null
        private var appKey: String? = null
        private var appSecret: String? = null
        fun application(application: Application) = apply { this.application = application }
        fun appKey(appKey: String) = apply { this.appKey = appKey }
        fun appSecret(appSecret: String) = apply { this.appSecret = appSecret }
        fun build() = PushInitConfig(application, appKey, appSecret)
    }
}
