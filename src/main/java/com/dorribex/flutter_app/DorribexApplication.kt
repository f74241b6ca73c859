package com.dorribex.flutter_app

import android.app.Application
import android.content.pm.ApplicationInfo
import com.aliyun.emas.apm.Apm
import com.dorribex.core.sdk.push.AliPushManager
import com.dorribex.di.appModule
import com.dorribex.utils.ReleaseTree
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber

/**
 * Starts Koin, logging and the SDK set-up that must come before their first use. What the code
 * ties to privacy consent (push registration, WeChat, the WebView, APM start) waits for
 * AppViewModel.setReadPolicy.
 */
class DorribexApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        val debuggable = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        Timber.plant(if (debuggable) Timber.DebugTree() else ReleaseTree())
        startKoin {
            androidContext(this@DorribexApplication)
            modules(appModule)
        }
        // APM is pre-initialised here and started after consent.
        Apm.preStart(this)
        // init must run before register, bind and badge calls.
        AliPushManager.init(this)
        AliPushManager.createDefaultNotificationChannel(this)
        AliPushManager.initThirdPush(this)
    }
}
