package com.dorribex.flutter_app

import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout

import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope

import com.alibaba.sdk.android.push.popup.OnPushParseFailedListener
import com.alibaba.sdk.android.push.popup.PopupNotifyClick
import com.alibaba.sdk.android.push.popup.PopupNotifyClickListener
import com.dorribex.core.eventbus.EventBus
import com.dorribex.core.flt.FlutterEngineManager
import com.dorribex.core.sdk.WxSdkManager
import com.dorribex.core.theme.DarkColor
import com.dorribex.core.theme.LightColor
import com.dorribex.core.webview.WebViewHost
import com.dorribex.core.webview.DorribexWebviewController
import com.dorribex.flutter_app.config.AppEnvironment
import com.dorribex.flutter_app.navigation.ComposeNavController
import com.dorribex.flutter_app.navigation.Route
import com.dorribex.flutter_app.ui.screens.MainScreen
import com.dorribex.flutter_app.ui.viewmodels.AppViewModel
import com.dorribex.flutter_app.ui.viewmodels.ColorViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalAppViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import com.dorribex.share.ShareHandler

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject
import org.koin.androidx.compose.KoinAndroidContext

import timber.log.Timber

class MainActivity : ComponentActivity(),
    PopupNotifyClickListener,
    OnPushParseFailedListener {

    companion object {
        private const val TAG = "MainActivity"
    }

    /**
     * Koin resolves each of these lazily, on first access.
     */
    val flutterEngineManager: FlutterEngineManager by inject()
    val eventBus: EventBus by inject()
    val sharedPreferences: SharedPreferences by inject()
    val appEnvironment: AppEnvironment by inject()
    val appViewModel: AppViewModel by inject()
    /**
     * The popup helper reports back through onSysNoticeOpened, onNotPushData and onParseFailed,
     * and receives intents from onCreate and onNewIntent.
     */
    private val mPopupNotifyClick = PopupNotifyClick(this)

    // 共享的颜色 ViewModel 实例
    lateinit var colorViewModel: ColorViewModel

    // 分享处理器
    private lateinit var shareHandler: ShareHandler

    // WebViewHost
    lateinit var webViewHost: WebViewHost

    val navController: ComposeNavController by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 初始化 WebViewHost
        webViewHost = WebViewHost(this)

        // 注册文件选择器 launcher
        DorribexWebviewController.registerFilePickerLauncher(this)

        // 处理推送通知
        mPopupNotifyClick.onCreate(this, intent)

        // 初始化分享处理器
        shareHandler = ShareHandler(this, navController, lifecycleScope)

        // 初始化共享颜色 ViewModel
        colorViewModel = ColorViewModel()
        // A missing or null "flutter.themeMode" entry falls back to "light".
        val theme = sharedPreferences.getString("flutter.themeMode", null) ?: "light"
        colorViewModel.setAppTheme(this, theme)

        // 订阅事件：推送在本页订阅前打开（冷启动）时，由总线缓存交付
        eventBus.subscribe<Map<String, String>>("push_opened", useCache = true, autoCleanup = true) { message ->
            openPushPage(message["jumpUrl"])
        }

        // 初始化SDK（如果需要）
        appViewModel.initializeSDKsIfNeeded(this, webViewHost)

        // 设置装饰窗口不适配系统窗口 
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // 启用边到边显示
        enableEdgeToEdge(
            navigationBarStyle = SystemBarStyle.auto(
                lightScrim = LightColor.shared.commonBgZ1Color.toArgb(),        // 亮色模式颜色
                darkScrim = DarkColor.shared.commonBgZ1Color.toArgb(),        // 黑暗模式颜色
                detectDarkMode = { _ ->
                    colorViewModel.isDarkMode.value
                }
            )
        )

        setContent {
            // Composables read the same instances held by the activity through these locals.
            CompositionLocalProvider(LocalAppViewModel provides appViewModel,LocalColorViewModel provides colorViewModel) {
                KoinAndroidContext {
                    MainScreen(appViewModel)
                }
            }
        }
        // Added at zero size so the host sits in the view hierarchy without taking visible space.
        // setContent replaces the content view, so the host is added after it.
        addContentView(webViewHost, FrameLayout.LayoutParams(0, 0))

        // A cold start by a deep link or a share reaches handleIntent as a new intent does, once
        // the splash has given way to home (leaving the splash pops everything above it).
        if (savedInstanceState == null) {
            lifecycleScope.launch {
                while (!navController.isHomeRoute()) delay(50)
                handleIntent(intent)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The platform calls this only for changes the activity declares it handles, so the theme
        // can react without the activity being recreated.
        colorViewModel.onConfigurationChanged(newConfig)
    }

    /**
     * 处理新的 Intent
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The push helper sees the new intent before deep-link and share handling.
        mPopupNotifyClick.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * 处理 Intent 的统一入口
     */
    private fun handleIntent(intent: Intent) {
        // Actions other than view and send are ignored.
        when (intent.action) {
            Intent.ACTION_VIEW -> {
                // 处理深度链接
                intent.data?.let { uri ->
                    lifecycleScope.launch {
                        appViewModel.handleDeepLink(uri)
                    }
                }
            }

            // Single and multiple shares both go to the same handler.
            Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE -> {
                // 处理分享功能
                shareHandler.handleIntent(intent)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.d("onDestroy")
        // 清理 FlutterEngineManager 持有的所有代理
        flutterEngineManager.cleanupAllProxies()
        // 清理 WebView 资源
        DorribexWebviewController.destroy()
        // 注销微信SDK
        WxSdkManager.unregister(this)
    }

    override fun onStart() {
        super.onStart()
        Timber.d("onStart")
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume")
    }

    override fun onPause() {
        super.onPause()
        Timber.d("onPause")
    }

    override fun onStop() {
        super.onStop()
        Timber.d("onStop")
    }

    /**
     * No action when the intent carries no push data.
     */
    override fun onNotPushData(mainActivityIntent: Intent?) {

    }

    /**
     * No action when push data cannot be parsed.
     */
    override fun onParseFailed(mainActivityIntent: Intent?) {

    }

    override fun onSysNoticeOpened(
        title: String?,
        content: String?,
        extraMap: Map<String?, String?>?
    ) {
        Timber.d("title:" + title + "\ncontent:" + content + "\nextraMap:" + extraMap)
        // Only "jumpUrl" from the extras is used; with no extras or no such key, nothing happens.
        openPushPage(extraMap?.get("jumpUrl"))
    }

    /**
     * Opens a push's page once the splash has given way to home (on a cold start the web view
     * only exists then). A push without a link (missing or empty jumpUrl) leaves the screen as it
     * is. The launch runs in lifecycleScope and is cancelled with the activity.
     */
    private fun openPushPage(jumpUrl: String?) {
        if (jumpUrl.isNullOrEmpty()) return
        lifecycleScope.launch {
            while (navController.getNavController()?.currentDestination?.route.let { it == null || it == Route.Splash.route }) delay(50)
            appViewModel.navigateToURL(Uri.parse(jumpUrl))
        }
    }
}
