/*
 * Wraps the cloud push service so the app can set it up, register the device, tie it to an account
 * and receive incoming messages through one listener. init configures the factory with the
 * Application, and register, bindAccount and both unbind calls then fetch the service from that
 * same factory, so init is expected to run first. initThirdPush hooks in vendor push channels
 * alongside it. The register and account methods log each outcome under the object's tag and then
 * pass it to the caller's optional callback. Incoming custom messages and notifications reach the
 * single stored listener through the two internal handlers, and they are dropped while no listener
 * is set.
 */
package com.dorribex.core.sdk.push

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.HonorRegister
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.register.MiPushRegister
import com.alibaba.sdk.android.push.register.OppoRegister
import com.alibaba.sdk.android.push.register.VivoRegister
import com.hjq.permissions.XXPermissions

import timber.log.Timber

object AliPushManager {
    private const val tag = "AliPushManager"

    /**
     * Implemented by the app to receive pushed payloads; extras may be null.
     */
    interface PushMessageListener {
        fun onCustomMessage(context: Context, message: String, extras: String?)
        fun onNotification(context: Context, title: String, summary: String, extras: String?)
    }

    /**
     * Only one listener is kept: setting another replaces it, and nothing here clears it.
     */
    private var pushMessageListener: PushMessageListener? = null

    fun setPushMessageListener(listener: PushMessageListener) {
        pushMessageListener = listener
    }

    /**
     * Called from inside the module; with no listener set, the message is discarded.
     */
    internal fun handleCustomMessage(context: Context, message: String, extras: String?) {
        pushMessageListener?.onCustomMessage(context, message, extras)
    }

    internal fun handleNotification(context: Context, title: String, summary: String, extras: String?) {
        pushMessageListener?.onNotification(context, title, summary, extras)
    }


    fun init(application: Application) {
        val pushConfig = PushInitConfig.Builder()
            .application(application)
            .appKey("YOUR_ALIYUN_PUSH_APP_KEY")
            .appSecret("YOUR_ALIYUN_PUSH_APP_SECRET")
            .build()
        // The service is configured with the Application and a fixed key and secret; every later
        // call obtains the service through this factory.
        PushServiceFactory.init(pushConfig)

    }

    // 通知权限检查
    fun checkNotificationPermission(context: Context, onResult: (Boolean) -> Unit) {
        // If notification permission is already granted, the callback runs at once; otherwise the
        // library asks for it and reports true only when all requested permissions were granted.
        if (XXPermissions.isGranted(context, "android.permission.POST_NOTIFICATIONS")) {
            onResult(true)
        } else {
            XXPermissions.with(context)
                .permission("android.permission.POST_NOTIFICATIONS")
                .request { _, allGranted ->
                    onResult(allGranted)
                }
        }
    }


    /**
     * 阿里云推送注册
     */
    fun register(context: Context, callback: CommonCallback? = null) {
        // The wrapping callback logs before forwarding, so even with a null callback each outcome
        // leaves a log line.
        PushServiceFactory.getCloudPushService().register(context, object : CommonCallback {
            override fun onSuccess(response: String?) {
                Timber.tag(tag).i("Aliyun Push register success")
                callback?.onSuccess(response)
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {
                Timber.tag(tag).e("Aliyun Push register failed: $errorCode $errorMessage")
                callback?.onFailed(errorCode, errorMessage)
            }
        })
    }

    /**
     * 绑定账号
     */
    fun bindAccount(account: String?, callback: CommonCallback? = null) {
        // A null account is passed straight to the service.
        PushServiceFactory.getCloudPushService().bindAccount(account, object : CommonCallback {
            override fun onSuccess(response: String?) {
                Timber.tag(tag).i("bindAccount success")
                callback?.onSuccess(response)
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {
                Timber.tag(tag).e("bindAccount failed: $errorCode $errorMessage")
                callback?.onFailed(errorCode, errorMessage)
            }
        })
    }

    /**
     * 解绑账号
     */
    fun unregister(callback: CommonCallback? = null) {
        // This calls unbindAccount on the service, the same as unbindAccount below apart from its
        // log text; it does not undo register.
        PushServiceFactory.getCloudPushService().unbindAccount(object : CommonCallback {
            override fun onSuccess(response: String?) {
                Timber.tag(tag).i("unregister (unbindAccount) success")
                callback?.onSuccess(response)
            }
            override fun onFailed(errorCode: String?, errorMessage: String?) {
                Timber.tag(tag).e("unregister (unbindAccount) failed: $errorCode $errorMessage")
                callback?.onFailed(errorCode, errorMessage)
            }
        })
    }

    /**
     * 解绑账号
     */
    fun unbindAccount(callback: CommonCallback? = null) {
        PushServiceFactory.getCloudPushService().unbindAccount(object : CommonCallback {
            override fun onSuccess(response: String?) {
                Timber.tag(tag).i("unbindAccount success")
                callback?.onSuccess(response)
            }
            override fun onFailed(errorCode: String?, errorMessage: String?) {
                Timber.tag(tag).e("unbindAccount failed: $errorCode $errorMessage")
                callback?.onFailed(errorCode, errorMessage)
            }
        })
    }

    /**
     * 同步角标数量
     */
    fun syncBadgeNum(context: Context, num: Int) {
        // The count is handed to the service unchanged, with no bounds checked here.
        PushServiceFactory.getCloudPushService().setBadgeNum(context, num)
    }

    /**
     * 创建默认通知渠道
     */
    fun createDefaultNotificationChannel(context: Context) {
        // NotificationChannel needs API 26 or higher; calling this again with the id default does
        // not add a second channel.
        val channel = NotificationChannel(
            "default",
            "默认通知",
            NotificationManager.IMPORTANCE_DEFAULT
        )
        context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }

    /**
     * Each vendor registrar is called once with the Application. Two of them take their own
     * credentials, and the last two register asynchronously, so this method returns before they
     * finish.
     */
    fun initThirdPush(applicationContext: Application) {
        HuaWeiRegister.register(applicationContext)
        HonorRegister.register(applicationContext)
        MiPushRegister.register(applicationContext, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY")
        VivoRegister.registerAsync(applicationContext)
        OppoRegister.registerAsync(applicationContext, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET")

    }
}
