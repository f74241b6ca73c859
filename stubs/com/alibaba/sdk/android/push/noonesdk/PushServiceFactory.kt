// Stand-in for Aliyun push's PushServiceFactory (the push service can't be had here).
package com.alibaba.sdk.android.push.noonesdk

import com.alibaba.sdk.android.push.CloudPushService

object PushServiceFactory {
    var config: PushInitConfig? = null
        private set
    private val service = CloudPushService { config != null }

    @JvmStatic
    fun init(config: PushInitConfig) {
        this.config = config
    }

    @JvmStatic
    fun getCloudPushService(): CloudPushService = service
}
