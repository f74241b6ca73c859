/*
 * Keeps one process-wide WebView, creates it once, and moves it between a hidden WebViewHost and
 * whichever FrameLayout currently shows it, so page state survives screen changes. initialize or
 * getWebView must run first, because most methods act through the nullable webView and webBridge
 * fields and do nothing while those are null. Calls to the page go from the extension functions
 * through callWebMethod into WebBridge.callWeb, while navigate chooses between a full loadUrl and
 * a call into the loaded page. File-chooser and fullscreen state sit in internal fields shared
 * with the chrome client, and destroy clears isInitialized so the next initialize builds a new
 * WebView.
 */
package com.dorribex.core.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.dorribex.flutter_app.config.AppEnvironment
import com.dorribex.flutter_app.ui.viewmodels.AppViewModel
import com.dorribex.utils.DeviceTypeHolder
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import org.json.JSONObject
import timber.log.Timber

/**
 * WebView 控制器，集中管理 WebView 的生命周期和配置
 */
object DorribexWebviewController {
    /** 当前加载 URL 的 CompletableDeferred */
    val currentLoadDeferred = AtomicReference<CompletableDeferred<Unit>?>(null)

    /** 是否已经初始化 */
    private var isInitialized = false

    /** WebView 实例 */
    @SuppressLint("StaticFieldLeak")
    var webView: WebView? = null

    /** WebView 托管宿主，负责 attach/detach */
    private var webViewHost: WebViewHost? = null

    /** Web Bridge，用于与网页 JS 通信 */
    @SuppressLint("StaticFieldLeak")
    private var webBridge: WebBridge? = null

    /** 文件选择回调 */
    internal var filePathCallback: ValueCallback<Array<Uri>>? = null

    /** 文件选择器 Launcher */
    internal var filePickerLauncher: ActivityResultLauncher<Intent>? = null

    /** 全屏播放时的视图及其回调（DorribexWebChromeClient 设置，exitFullScreenIfNeeded 读取） */
    internal var customView: View? = null
    /**
     * Paired with customView. exitFullScreenIfNeeded calls onCustomViewHidden on it and then sets
     * it to null.
     */
    internal var customViewCallback: WebChromeClient.CustomViewCallback? = null

    /**
     * 将 WebView 容器附着到指定宿主
     */
    fun attachToHost(container: FrameLayout) {
        (webView?.parent as? ViewGroup)?.removeView(webView)
        // The WebView is taken from its current parent first, because a View that still has a
        // parent cannot be added to another. With webView null, both steps do nothing.
        webView?.let { container.addView(it) }
    }

    /**
     * 将 WebView 从容器移除，并回到隐藏宿主；已被另一个屏幕取走时留在那里
     */
    fun detachFromHost(container: FrameLayout) {
        // Identity check. If another screen has already moved the WebView into its own container,
        // this detach is stale and must not take it away from that screen.
        if (webView?.parent !== container) return
        // Removal comes before attach so that the host never receives a View that still has a
        // parent.
        container.removeView(webView)
        // 回到隐藏宿主，保持实例存活
        webViewHost?.attach(webView!!)
    }

    /**
     * The body runs only the first time. Later calls with a different context, view model or host
     * are ignored until destroy resets isInitialized.
     */
    fun initialize(context: Context, appViewModel: AppViewModel, host: WebViewHost) {
        if (!isInitialized) {
            webViewHost = host
            webView = createWebView(context, appViewModel).also { webViewHost?.attach(it) }
            // This must come after the previous line, because setAcceptThirdPartyCookies is given
            // the webView field, and that field is only set there.
            configureCookies()
            isInitialized = true
        }
    }

    /**
     * 注册文件选择器 Launcher
     */
    fun registerFilePickerLauncher(context: ComponentActivity) {
        // Registration happens once while filePickerLauncher is non-null. Nothing here clears it,
        // so the launcher stays bound to the first activity that registered it.
        if (filePickerLauncher != null) {
            // 已经注册，跳过
            return
        }
        filePickerLauncher =
            context.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                val data: Intent? = result.data
                // Multi-select results arrive in clipData and take priority, and a single pick
                // comes from data.data. An OK result with neither gives an empty array. For
                // example, three selected files give an array of three URIs.
                val uris = if (result.resultCode == Activity.RESULT_OK && data != null) {
                    data.clipData?.let { clipData ->
                        (0 until clipData.itemCount).map { clipData.getItemAt(it).uri }.toTypedArray()
                    } ?: data.data?.let { arrayOf(it) } ?: emptyArray()
                } else {
                    // A cancelled or data-less result passes null, which WebView's file chooser
                    // treats as a cancelled selection.
                    null
                }
                filePathCallback?.onReceiveValue(uris)
                // Cleared so that each chooser request is answered at most once.
                filePathCallback = null
            }
    }

    /**
     * Wires the WebView in one pass: settings, the two clients, the bridge with its handlers, and
     * then the JavaScript interface that pages see as WebBridge, the name the injected bridge
     * script posts to.
     */
    private fun createWebView(context: Context, appViewModel: AppViewModel): WebView {
        return WebView(context).apply {
            configureWebSettings(this)
            webViewClient = configureWebViewClient()
            webChromeClient = configureWebChromeClient()
            // Stores the bridge in the webBridge field as a side effect. callWebMethod and
            // executeNavigation read it later.
            webBridge = WebBridge(this).apply {
                registerWebHandlers(appViewModel)
            }
            addJavascriptInterface(webBridge!!, "WebBridge")
            enableDebugging()
        }
    }

    /**
     * Turns on JavaScript and DOM/database storage, which the injected bridge and page state rely
     * on. Pinch zoom is allowed, while the on-screen zoom buttons stay hidden.
     */
    private fun configureWebSettings(webView: WebView) {
        webView.settings.apply {
            // 启用性能相关关键设置
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT

            // 启用渲染优化
            useWideViewPort = true
            loadWithOverviewMode = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL

            // 缩放控件与多窗口支持
            builtInZoomControls = true
            displayZoomControls = false
            setSupportMultipleWindows(true)  // 启用多窗口支持

            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            // 在默认 UA 后追加应用标识
            setUserAgentString(userAgentString + "Dorribex/Android")

            // 设置缩放功能
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false // 隐藏缩放控件
        }
    }

    /**
     * Runs two scripts in the current page: one adds safe-area CSS variables and the other
     * installs the bridge. Each call appends a new style element.
     */
    internal fun injectWebViewScript(webView: WebView) {
        // 将系统栏高度作为安全区域注入页面
        val metrics = webView.context.resources.displayMetrics
        // Pixel sizes are divided by density and truncated by toInt. For example, 100 px at
        // density 2.75 is 36.36, which gives 36 dp.
        val density = metrics.density

        // 获取状态栏高度
        val statusBarId = webView.context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the system has no such dimen, and the inset then becomes 0.
        val statusBarHeight = if (statusBarId > 0) {
            webView.context.resources.getDimensionPixelSize(statusBarId)
        } else {
            0
        }
        // 将像素值转换为dp值
        val statusBarHeightDp = (statusBarHeight / density).toInt()

        // 获取底部导航条高度
        val navigationBarId = webView.context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // Same lookup for the bottom inset. The left and right insets are always written as 0px.
        val navigationBarHeight = if (navigationBarId > 0) {
            webView.context.resources.getDimensionPixelSize(navigationBarId)
        } else {
            0
        }
        // 将像素值转换为dp值
        val navigationBarHeightDp = (navigationBarHeight / density).toInt()

        // 注入 CSS 变量和样式
        webView.evaluateJavascript(
            """
            (function(){
                const el = document.createElement('style');
                el.innerHTML = `:root {
                    --safe-area-inset-top: ${statusBarHeightDp}px !important;
                    --safe-area-inset-right: 0px !important;
                    --safe-area-inset-bottom: ${navigationBarHeightDp}px !important;
                    --safe-area-inset-left: 0px !important;
                }`;
                document.head.appendChild(el);
            })();
        """, null
        )

        // 注入 Dorribex Bridge 脚本
        webView.evaluateJavascript(DorribexBridgeScript.createDorribexBridgeScript(), null)

    }

    private fun configureWebViewClient(): WebViewClient {
        return DorribexWebViewClient()
    }

    /**
     * 退出视频等全屏播放（如果在全屏，则恢复），保持 WebView 继续运行。
     */
    fun exitFullScreenIfNeeded() {
        try {
            // Each early return leaves all state untouched: when the context is not an Activity,
            // when the decor view is not a FrameLayout, or when no fullscreen view is showing.
            val activity = webView?.context as? Activity ?: return
            val decor = activity.window.decorView as? FrameLayout ?: return

            val view = customView ?: return

            // The fullscreen view is removed and the WebView is shown again before the page is
            // told through onCustomViewHidden. Any exception is swallowed, so a failed exit leaves
            // the state as far as it got.
            decor.removeView(view)
            customView = null
            webView?.visibility = View.VISIBLE

            customViewCallback?.onCustomViewHidden()
            customViewCallback = null

            // 清除全屏 flags，恢复系统栏
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } catch (_: Exception) {}
    }

    private fun configureWebChromeClient(): WebChromeClient {
        return DorribexWebChromeClient()
    }

    private fun enableDebugging() {
        WebView.setWebContentsDebuggingEnabled(true)
    }

    private fun configureCookies() {
        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            // Third-party cookie acceptance is set per WebView, so it applies only to the single
            // instance held here.
            setAcceptThirdPartyCookies(webView, true)
        }
    }

    /**
     * 获取 WebView 单例
     */
    fun getWebView(context: Context, appViewModel: AppViewModel, webViewHost: WebViewHost): WebView {
        // Creates the WebView lazily on first access. After that the arguments are ignored.
        if (!isInitialized) {
            initialize(context, appViewModel, webViewHost)
        }
        // After destroy, the isInitialized check makes this call rebuild the WebView instead of
        // returning null.
        return webView!!
    }

    /**
     * 清理 WebView 历史记录
     */
    fun clearHistory() {
        webView?.clearHistory()
    }

    /**
     * 销毁 WebView 实例
     */
    fun destroy() {
        // History and cache are cleared and about:blank is loaded before onPause and destroy. The
        // field is then nulled, so methods here stop reaching the destroyed instance.
        webView?.apply {
            clearHistory()
            clearCache(true)
            loadUrl("about:blank")
            onPause()
            removeAllViews()
            destroy()
        }
        webView = null
        isInitialized = false
    }

    /**
     * 判断是否已经初始化
     */
    fun isWebViewInitialized() = isInitialized

    /**
     * 导航到指定 URL
     */
    suspend fun navigate(uri: Uri) {
        // 非平板且 WebView 已加载过页面时，通过 JS 在页面内导航
        val shouldUpdateWebUrl = !DeviceTypeHolder.isTablet() &&
                webView?.url != null
        // On a phone with a page already loaded, a uri carrying jsMethod=openSearchPage calls that
        // page method, and a uri without the parameter calls navigate with the full uri string. On
        // a tablet, or before any page has loaded, the uri is loaded directly.
        if (shouldUpdateWebUrl) {
            val jsMethod = uri.getQueryParameter("jsMethod") ?: "navigate"
            Timber.e("navigate to url in webview background exectue $jsMethod url $uri")
            executeNavigation(uri, jsMethod)
        } else {
            webView?.loadUrl(uri.toString())
        }
    }

    /**
     * Does nothing when either webView or webBridge is null. History is cleared before the call,
     * so back navigation cannot return to earlier pages.
     */
    private suspend fun executeNavigation(uri: Uri, jsMethod: String) {
        webView?.let { web ->
            webBridge?.let { bridge ->
                web.clearHistory()
                // Only navigate receives the uri as its data. Any other method name is called with
                // no data.
                when (jsMethod) {
                    "navigate" -> bridge.callWeb(jsMethod, uri.toString())
                    else -> bridge.callWeb<Any>(jsMethod)
                }
            }
        }
    }

    /**
     * 等待当前页面加载完成
     */
    suspend fun waitForPageLoad() {
        // Returns at once when no deferred is set. Otherwise it suspends until that deferred is
        // completed elsewhere.
        currentLoadDeferred.get()?.await()
    }

    /**
     * 调用 Web 方法
     */
    suspend fun callWebMethod(method: String, data: Any? = null) {
        // Without a bridge, the call is skipped silently.
        val bridge = webBridge ?: return
        // Exceptions from callWeb are printed and swallowed, so none of the extension functions
        // below throw from a page call.
        try {
            bridge.callWeb(method, data)
        } catch (error: Exception) {
            println("Error calling web method $method: $error")
        }
    }

}

// ============================================================================
// Dorribex JSBridge API Extensions
// ============================================================================

// Action APIs
suspend fun DorribexWebviewController.openSearchPage() {
    this.callWebMethod("openSearchPage")
}
suspend fun DorribexWebviewController.openDayPage() {
    // Route-like names are passed unchanged and must match the handler name the page registered
    // with JSAPI.on.
    this.callWebMethod("page/daily/create")
}
suspend fun DorribexWebviewController.openNewPage() {
    this.callWebMethod("page/quickly/create")
}
suspend fun DorribexWebviewController.openTemplatePage() {
    this.callWebMethod("navigate/template-center")
}

// Configuration APIs
suspend fun DorribexWebviewController.guideSheetAction(params: Map<String, Any>) {
    this.callWebMethod("sheet/guide/action", params)
}
suspend fun DorribexWebviewController.navDrawerChange(opened: Boolean) {
    // For example, navDrawerChange(true) sends {state: "open"}.
    this.callWebMethod("nav-drawer/change", mapOf("state" to if (opened) "open" else "close"))
}
suspend fun DorribexWebviewController.spaceChange(spaceId: String) {
    this.callWebMethod("space/change", mapOf("id" to spaceId))
}
fun DorribexWebviewController.navigateLogoutPage(appEnvironment: AppEnvironment) {
    // Bypasses the bridge and replaces the current page with a full load of the logout URL.
    this.webView?.loadUrl(appEnvironment.dorribexLogoutUrl)
}

// App Message Handler
suspend fun DorribexWebviewController.wxAuthResp(params: Map<String, String>){
    // The map is encoded to a JSON string here, so callWebMethod receives a String instead of the
    // map. If encoding fails, nothing is sent.
    val jsonString: String = try {
        Json.encodeToString(
            MapSerializer(String.serializer(), String.serializer()),
            params
        )
    } catch (e: Exception) {
        println("Failed to convert params to JSON string")
        return
    }
    this.callWebMethod("dorribexMobileApi/wxAuthRespHandler", jsonString)
}

// ============================================================================
// Inter API
// ============================================================================

// Keyboard APIs
suspend fun DorribexWebviewController.toolbarAction(action: String) {
    callWebMethod("dorribexMobileApi/toolbarAction", action)
}
/// 与 toolbarAction 调用同一个 Web 方法
suspend fun DorribexWebviewController.openBlockTypeModal(action: String) {
    callWebMethod("dorribexMobileApi/toolbarAction", action)
}

/// 在主线程直接执行 Web 端的 selectBlockTool
suspend fun DorribexWebviewController.selectBlockTool(action: String) {
    // evaluateJavascript has to run on the main thread, which is why the dispatcher is switched
    // here. JSONObject.quote turns the action into an escaped, quoted JS string literal; for
    // example, a"b becomes "a\"b".
    withContext(Dispatchers.Main) {
        webView?.evaluateJavascript(
            "selectBlockTool(${JSONObject.quote(action)}, '0')",
            null
        )
    }
}
suspend fun DorribexWebviewController.changeTextStyle(action: Map<String, Any?>) {
    // The map goes through unchanged, null values included, and conversion is left to callWeb.
    callWebMethod("CHANGE_TEXT_STYLE", action)
}
suspend fun DorribexWebviewController.inlineTextStyle(action: Map<String, String>) {
    callWebMethod("textInlineStyleOperate", action)
}
suspend fun DorribexWebviewController.openPanel(action: String) {
    callWebMethod("openPanel", action)
}

// Toolbar APIs
suspend fun DorribexWebviewController.addNewBlock(blockType: String) {
    this.callWebMethod("addNewBlock", blockType)
}
suspend fun DorribexWebviewController.transformBlock(blockType: String) {
    this.callWebMethod("transformBlock", blockType)
}
suspend fun DorribexWebviewController.switchToolbarType(toolbarType: Int) {
    // toolbarType is sent as a number, unlike the string arguments of the neighbouring calls.
    this.callWebMethod("dorribexMobileApi/switchToolbarType", toolbarType)
}
suspend fun DorribexWebviewController.insertBlockType(type: String) {
    // Sends the same method and data shape as addNewBlock.
    this.callWebMethod("addNewBlock", type)
}
