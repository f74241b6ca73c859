// Stand-in for Aliyun push's CloudPushService (the push service can't be had here). Registration
// answers with a device id made on this device, accounts are kept in memory, and each call
// answers through the CommonCallback it is given; calls before init fail as the service would.
package com.alibaba.sdk.android.push

import android.content.Context
import java.util.UUID

class CloudPushService internal constructor(private val initialized: () -> Boolean) {
    var deviceId: String? = null
        private set
    var account: String? = null
        private set
    var badgeNum = 0
        private set

    fun register(context: Context, callback: CommonCallback) {
        if (!initialized()) return callback.onFailed("NOT_INITIALIZED", "PushServiceFactory.init was not called")
        deviceId = deviceId ?: UUID.randomUUID().toString().replace("-", "")
        callback.onSuccess(deviceId)
    }

    fun bindAccount(account: String?, callback: CommonCallback) {
        if (deviceId == null) return callback.onFailed("NOT_REGISTERED", "register first")
        if (account.isNullOrEmpty()) return callback.onFailed("INVALID_ACCOUNT", "account is empty")
        this.account = account
        callback.onSuccess(account)
    }

    fun unbindAccount(callback: CommonCallback) {
        if (deviceId == null) return callback.onFailed("NOT_REGISTERED", "register first")
        account = null
        callback.onSuccess(null)
    }

    fun setBadgeNum(context: Context, num: Int) {
        badgeNum = num
    }
}
