/*
 * Holds app-wide state and acts as the navigation hub between the event bus, the push SDK, the
 * WebView controller and the Compose navigator. Login state is kept in a StateFlow and mirrored to
 * SharedPreferences under keys prefixed "flutter.", while visibility flags, the bottom sheet and
 * the keyboard tool are plain observable flows for the UI. A deep link flows through
 * handleDeepLink, extractDecodedURI and isDorribexUrl into navigateToURL, which starts a
 * background space switch and either reuses the open doc WebView or pushes a new route.
 * Third-party SDKs start only after policy agreement, through setReadPolicy or
 * initializeSDKsIfNeeded.
 */
package com.dorribex.flutter_app.ui.viewmodels

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.alibaba.sdk.android.push.CommonCallback
import com.aliyun.emas.apm.Apm
import com.dorribex.core.eventbus.EventBus
import com.dorribex.core.http.PageApi
import com.dorribex.core.repository.SpaceRepository
import com.dorribex.core.sdk.WxSdkManager
import com.dorribex.core.sdk.push.AliPushManager
import com.dorribex.core.webview.WebViewHost
import com.dorribex.core.webview.DorribexWebviewController
import com.dorribex.core.webview.addFileContent
import com.dorribex.core.webview.addVideoContent
import com.dorribex.core.webview.isWebViewReady
import com.dorribex.core.webview.navigateLogoutPage
import com.dorribex.core.webview.spaceChange
import com.dorribex.flutter_app.MainActivity
import com.dorribex.flutter_app.config.AppEnvironment
import com.dorribex.flutter_app.navigation.ComposeNavController
import com.dorribex.flutter_app.navigation.Route
import com.dorribex.models.ShareContentType
import com.dorribex.models.ShareEntity
import com.dorribex.models.Space
import com.dorribex.models.toJsonData
import com.dorribex.utils.DeviceTypeHolder
import com.dorribex.utils.JwtUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

import unnamed.BlocksEntity
import unnamed.KeyboardTool

/**
 * Also serves as AppNavigator, so callers can open a page by id through navigateToWebPage;
 * pageApi, appEnvironment and application come from Koin and are resolved lazily on first use.
 */
class AppViewModel(private val eventBus: EventBus, private val sharedPreferences: SharedPreferences, private val spaceRepository: SpaceRepository,
    private val navigator: ComposeNavController) :
    ViewModel(), KoinComponent, AppNavigator {

    private val tag = "AppViewModel"
    /**
     * Written only by recordLastPageId, which keeps ids of 19 to 23 characters.
     */
    private var lastPageId = ""

    /**
     * Kotlin runs initializers in declaration order, so this block runs before the properties
     * below are set; the registered handlers read those properties only when an event later
     * arrives.
     */
    init {
        subscribeEvents()
        listenSpaceChange()
    }

    /**
     * Read synchronously at construction; missing keys yield false or null, and the token is
     * stored under the "cookie" key.
     */
    private val _userState = MutableStateFlow(
        UserState(
            hasReadPolicy = sharedPreferences.getBoolean("flutter.hasReadPolicy", false),
            userId = sharedPreferences.getString("flutter.userId", null),
            token = sharedPreferences.getString("flutter.cookie", null)
        )
    )
    val userState: StateFlow<UserState> = _userState.asStateFlow()

    // Inject PageApi to get workspace information
    val pageApi: PageApi by inject()

    /**
     * Set from outside; isNavPage compares it against "nav".
     */
    var currentPage = ""

    // Inject AppEnvironment to access API URLs
    val appEnvironment: AppEnvironment by inject()
    val application: Application by inject()
    
    // Bottom navigation visibility state
    private val _webNavVisible = MutableStateFlow(true)
    val webNavVisible: StateFlow<Boolean> = _webNavVisible.asStateFlow()
    private val _fltNavVisible = MutableStateFlow(true)
    val fltNavVisible: StateFlow<Boolean> = _fltNavVisible.asStateFlow()

    /**
     * Plain field with no flow, so changes to it do not trigger recomposition.
     */
    var lastKeyboardHeight: Dp = 0.dp

    private val _keyboardTool = MutableStateFlow<KeyboardTool?>(null)
    val keyboardTool: StateFlow<KeyboardTool?> = _keyboardTool.asStateFlow()

    val currentSpace: StateFlow<Space?> = spaceRepository.currentSpace
    
    /**
     * 事件：通知需要刷新底部导航栏可见性的顶层事件
     */
    private val _refreshBottomNavEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val refreshBottomNavEvent: SharedFlow<Unit> = _refreshBottomNavEvent.asSharedFlow()

    // 全局Bottom Sheet状态管理
    private val _bottomSheetState = MutableStateFlow(BottomSheetState())
    val bottomSheetState: StateFlow<BottomSheetState> = _bottomSheetState.asStateFlow()

    // 显示Bottom Sheet
    fun showSheet(content: @Composable () -> Unit) {
        // Replaces the whole state, so a new sheet always overrides whatever was shown; hideSheet
        // also drops the content lambda so it is not kept alive.
        _bottomSheetState.value = BottomSheetState(
            show = true,
            content = content
        )
    }

    // 隐藏Bottom Sheet
    fun hideSheet() {
        _bottomSheetState.value = BottomSheetState(
            show = false,
            content = null
        )
    }

    /**
     * 初始化事件订阅
     */
    private fun subscribeEvents() {
        // 订阅用户无效事件
        eventBus.subscribe<Map<String, Any?>>("user/invalid") { _ ->
            handleUserInvalid()
        }
        
        // 订阅用户行为事件
        eventBus.subscribe<Map<String, Any?>>("user/action") { eventData ->
            handleUserAction(eventData)
        }
    }

    /**
     * 处理用户无效事件
     */
    private fun handleUserInvalid() {
        // setToken suspends, so clearing runs in a coroutine that is not awaited; the logout page
        // navigation below is issued without waiting for it.
        viewModelScope.launch {
            setToken(null)
            setUserId(null)
        }
        DorribexWebviewController.navigateLogoutPage(appEnvironment)
    }
    
    private fun listenSpaceChange(){
        viewModelScope.launch {
            // Collects for the ViewModel's lifetime; a StateFlow emits its current value first, so
            // the current space reaches the WebView at startup, null spaces are skipped and
            // repeated equal values are not re-sent.
            spaceRepository.currentSpace.collect { space ->
                space?.let {
                    DorribexWebviewController.spaceChange(it.id)
                }
            }
        }
    }

    /**
     * 处理用户行为事件
     */
    private fun handleUserAction(eventData: Map<String, Any?>) {
        val page = eventData["page"]
        // page is Any?, so only a value equal to the string "notification" matches.
        if(page != null && page == "notification"){
            handleOpenNotificationPage()
        }
    }

    /**
     * 打开通知页面
     */
    private fun handleOpenNotificationPage() {
        // 重置角标
        setBadgeNum(0)
    }

    /**
     * 使用 Application 设置推送角标数量
     */
    private fun setBadgeNum(num: Int) {
        AliPushManager.syncBadgeNum(application, num)
    }

    // 添加标记，记录SDK是否已经初始化
    private var sdkInitialized = false

    /**
     * 在合适的时机初始化第三方SDK
     * 仅在需要时初始化，避免提前触发权限请求
     */
    fun initializeSDKsIfNeeded(context: Context, webViewHost: WebViewHost) {
        // 只有在用户同意隐私政策且未初始化过时才进行初始化
        if (!sdkInitialized && userState.value.hasReadPolicy) {
            // initializeSDKs has no guard of its own; this in-memory flag is the only thing that
            // stops a second run, and it starts false again for each new ViewModel.
            initializeSDKs(context,webViewHost)
            sdkInitialized = true
        }
    }

    /**
     * 初始化第三方SDK
     */
    fun initializeSDKs(context: Context, webViewHost: WebViewHost){
        // 初始化微信SDK
        WxSdkManager.register(context)
        // 初始化阿里推送，注册成功后绑定推送账号
        AliPushManager.register(context, object : CommonCallback {
            // Binding uses whatever user id is in state when registration succeeds; registration
            // failures are ignored silently.
            override fun onSuccess(response: String?) {
                bindCloudPushAccount()
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {}
        })
        // 初始化Webview
        DorribexWebviewController.initialize(
            context = context,
            appViewModel = this,
            host = webViewHost
        )
        // APM starts after the WebView setup and gets the stored user id, which may be null for a
        // logged-out user.
        Apm.start()
        Apm.setUserId(userState.value.userId)
    }


    /**
     * Memory is updated first and the preference is written asynchronously by apply.
     */
    fun setReadPolicy(context: Context, agreed: Boolean) {
        _userState.update { it.copy(hasReadPolicy = agreed) }
        val editor = sharedPreferences.edit()
        editor.putBoolean("flutter.hasReadPolicy", agreed)
        editor.apply()
        
        // 当用户同意协议时，在合适的时机初始化其他SDK
        if (agreed) {
            // 在这里触发可能需要权限的初始化
            AliPushManager.checkNotificationPermission(context){
                Timber.d("PostPermission on: $it")
            }
            // Precondition: when agreed is true the context must be MainActivity, or this cast
            // throws ClassCastException.
            val activity = context as MainActivity
            initializeSDKsIfNeeded(context,activity.webViewHost)
            val webview = DorribexWebviewController.getWebView(
                context = context,
                appViewModel = this,
                webViewHost = activity.webViewHost
            )
            val isTablet =  DeviceTypeHolder.isTablet()
            // For example, on a phone this loads "<dorribexDomain>/?isApp=1&isTablet=false".
            webview.loadUrl("${appEnvironment.config.dorribexDomain}/?isApp=1&isTablet=${isTablet}")
        }
    }

    suspend fun setToken(token: String?) {
        // A non-empty token sets the user id decoded from the JWT before the token itself; if
        // decoding yields null the previous user id stays, and a null or empty token is stored as
        // given.
        if(!token.isNullOrEmpty()){
            // 用户登录，获取用户id
            JwtUtils.getUserIdFromToken(token)?.let { setUserId(it) }
        }
        _userState.update { it.copy(token = token) }
        val editor = sharedPreferences.edit()
        editor.putString("flutter.cookie", token)
        editor.apply()
    }

    /**
     * The preference is queued before the state update; APM gets the same id as both user id and
     * nickname, so null clears both.
     */
    fun setUserId(userId: String?) {
        val editor = sharedPreferences.edit()
        editor.putString("flutter.userId", userId)
        editor.apply()
        _userState.update { it.copy(userId = userId) }
        // 设置当前的用户ID用于apm错误上报
        Apm.setUserId(userId)
        Apm.setUserNick(userId)
    }

    fun recordLastPageId(pageId: String) {
        // Example: a 20-character id is kept, while a 36-character UUID or an 18-character id is
        // ignored.
        if (pageId.length > 18 && pageId.length < 24) {
            lastPageId = pageId
        }
    }
    /**
     * Clears only token and user id; unlike handleLogout it neither resets other state, navigates
     * nor unbinds push.
     */
    suspend fun logout() {
        setToken(null)
        setUserId(null)
    }

    /**
     * 统一处理登出清理逻辑
     */
    suspend fun handleLogout() {
        // 清除本地登录态
        setToken(null)
        setUserId(null)
        // 重置用户状态并回到根页面
        viewModelScope.launch {
            // Replaces the entire state, so hasReadPolicy and unreadCount in memory return to
            // UserState's defaults while the stored policy preference is left as it was.
            _userState.value = UserState()
            navigator.popRoot()
        }
        // Runs right away, without waiting for the launched reset and popRoot.
        unBindCloudPushAccount()
    }

    fun setUnreadCount(count: Int) {
        // 合并到 userState
        viewModelScope.launch {
            // The state update and the "SetUnReadMessageCount" publish happen in the same
            // coroutine, so subscribers see a count already in userState.
            _userState.update { it.copy(unreadCount = count) }
            val map = mapOf(
                "unreadCount" to count
            )
            eventBus.publish("SetUnReadMessageCount", map)
        }
    }

    // 用当前用户ID绑定推送账号
    fun bindCloudPushAccount() {
        val userId = _userState.value.userId
        // With no user id nothing is bound and no callback fires.
        if(userId != null) AliPushManager.bindAccount(userId,object : CommonCallback {
            override fun onSuccess(response: String?) {
                Timber.d("AliPush bindAccount success: $response")
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {
                Timber.e("AliPush bindAccount failed: $errorCode $errorMessage")
            }
        })
    }

    // 解绑推送账号，在登出时执行
    fun unBindCloudPushAccount() {
        AliPushManager.unbindAccount(object : CommonCallback {
            override fun onSuccess(response: String?) {
                Timber.d("AliPush unbindAccount success: $response")
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {
                Timber.e("AliPush unbindAccount failed: $errorCode $errorMessage")
            }
        })
    }

    /**
     * 处理 DeepLink 入口的导航
     * 支持 host 为 client、路径为 /page/home 且带 open_url 参数的链接
     */
    suspend fun handleDeepLink(uri: Uri) {
        // Example: a link with host "client", path "/page/home" and open_url set to an encoded
        // https page URL on the Dorribex host is opened; an open_url on any other host is only
        // logged.
        if (uri.host == "client" && uri.path == "/page/home") {
            val openUrl = extractDecodedURI(uri)
            if (openUrl != null && isDorribexUrl(openUrl)) {
                navigateToURL(openUrl)
            } else if (openUrl != null) {
                Timber.w("Ignore deep link open_url with unexpected host: ${openUrl.host}")
            }
        }
    }

    private fun isDorribexUrl(uri: Uri): Boolean {
        // Returns false if the configured URL has no host; otherwise the scheme must be http or
        // https and the host must match exactly, ignoring case, so a subdomain does not match.
        val dorribexHost = Uri.parse(appEnvironment.getDorribexUrl()).host ?: return false
        val scheme = uri.scheme?.lowercase()
        return (scheme == "https" || scheme == "http") && uri.host.equals(dorribexHost, ignoreCase = true)
    }

    private fun extractDecodedURI(from: Uri): Uri? {
        // Takes the first open_url value, already decoded, and null when the parameter is absent.
        val encoded = from.getQueryParameter("open_url")
        if (encoded == null) {
            return null
        }
        // Uri.getQueryParameter 默认返回解码后的字符串
        return Uri.parse(encoded)
    }

    /**
     * 根据 URL 是否存在本地 Doc 页面来决定导航方式
     */
    suspend fun navigateToURL(uri: Uri) {
        // 注入 inApp 与平板标识
        val isTablet = DeviceTypeHolder.isTablet()
        val targetUri = uri.buildUpon()
            .appendQueryParameter("inApp", "1")
            .appendQueryParameter("isTablet", if (!isTablet) "0" else "1")
            .build()

        // The space lookup runs on IO alongside the navigation below, which does not wait for it.
        viewModelScope.launch(Dispatchers.IO) {
            // 尝试根据 pageId 切换空间
            trySwitchSpace(uri)
        }
        // With a doc route already on the stack the existing WebView loads the URL, keeping its
        // history.
        if (navigator.isExistDocRoute()) {
            // 从当前历史记录点直接跳转，不先清空历史栈
            Timber.w("navigate to url in webview")
            DorribexWebviewController.navigate(uri = targetUri)
        } else {
            Timber.w("navigate to url new webview")
            // 创建新的 WebView 页面
            pushNewWebViewRoute(targetUri)
        }
    }

    override suspend fun navigateToWebPage(pageId: String, blockId: String?) {
        navigateToURL(Uri.parse(appEnvironment.pageUrl(pageId,blockId)))
    }

    /**
     * 创建新的 WebView 页面
     */
    private suspend fun pushNewWebViewRoute(uri: Uri) {
        // On tablets the WebView is navigated in place, with no history clear and no route push.
        if(DeviceTypeHolder.isTablet()) {
            DorribexWebviewController.navigate(uri = uri)
            return
        }
        // 清空webview的历史记录
        DorribexWebviewController.clearHistory()
        // The WebView load is launched, then the 100 ms delay lets it start before the doc screen
        // is pushed.
        viewModelScope.launch {
            // 跳转到webview的新的页面
            DorribexWebviewController.navigate(uri = uri)
        }
        delay(100)
        // 导航到 doc 页面
        navigator.navigateTo(Route.DorribexDoc.route)
    }

    /**
     * 根据 pageId 切换空间
     */
    suspend fun trySwitchSpace(url: Uri) {
        // 从URL路径中提取pageId（URL的最后一个路径段）
        val pageId = url.pathSegments.lastOrNull()
        if (pageId == null) {
            Timber.d("⚠️ Could not extract page ID from URL: $url")
            return
        }

        Timber.d("AppViewModel [UniLink]🔄 Attempting to switch space for pageId: $pageId")

        // Recorded before the request, so it is kept even if the lookup fails.
        recordLastPageId(pageId)

        try {
            // Create the request body
            val requestBody = mapOf(
                "requests" to listOf(
                    mapOf(
                        "table" to "dorribex.block",
                        "id" to pageId
                    )
                )
            ).toJsonData()!!
            
            // Request the block data of the page
            val response: BlocksEntity = pageApi.getPageData(requestBody)

            // Only the first returned block is used; its workspace id is published as "spaceId" on
            // "sync/workspace/create".
            val blockData = response.data.firstOrNull()
            blockData?.let {
                val map = mapOf("spaceId" to it.value.workspaceID)
                eventBus.publish("sync/workspace/create", map)
            }
            Timber.d("📣 Published workspace switch event for workspace: ${blockData}")
        } catch (e: Exception) {
            // Any exception, network or parsing, is logged and not rethrown, so a failed lookup
            // leaves navigation unaffected.
            Timber.e("❌ $url Failed to get workspace ID for page $pageId: $e")
        }
    }
    
    /**
     * 提供给外部调用的刷新底部导航可见性方法
     */
    fun refreshBottomNavVisible() {
        // With extraBufferCapacity 1 this never suspends; with no subscriber the event is dropped,
        // and while one event is still unconsumed a second returns false and is lost.
        _refreshBottomNavEvent.tryEmit(Unit)
    }
    
    /**
     * 设置底部导航栏可见性
     */
    fun setBottomNavVisible(visible: Boolean) {
        // Web and Flutter navigation visibility are separate flags; each setter changes only its
        // own.
        _webNavVisible.value = visible
    }

    /**
     * 设置底部导航栏可见性
     */
    fun setFlutterBottomNavVisible(visible: Boolean) {
        _fltNavVisible.value = visible
    }

    fun isNavPage():Boolean {
        return currentPage == "nav"
    }

    suspend fun handleSharedContent(shareEntity: ShareEntity) {
        // If the WebView is not ready, the root URL is opened first and content is added only
        // after a fixed 1000 ms wait.
        val isWebViewReady = DorribexWebviewController.isWebViewReady()
        if(!isWebViewReady) {
            val uri = Uri.parse(appEnvironment.getDorribexUrl())
            // 创建新的 WebView 页面
            pushNewWebViewRoute(uri)
            delay(1000)
        }

        // Web page, text and image shares are ignored, as is a video or file share whose fileUri
        // is null.
        when (shareEntity.contentType) {
            // 文字/网页/图片暂不处理
            ShareContentType.WEB_PAGE, ShareContentType.TEXT, ShareContentType.IMG -> {}

            ShareContentType.VIDEO -> {
                shareEntity.fileUri?.let {
                    DorribexWebviewController.addVideoContent(it)
                }
            }

            ShareContentType.FILE -> {
                shareEntity.fileUri?.let {
                    DorribexWebviewController.addFileContent(fileUri = it, mimeType = shareEntity.mimeType,
                        fileName = shareEntity.title)
                }
            }
            else -> Timber.w("Unsupported share content type: ${shareEntity.contentType}")
        }
    }

    fun handleKeyboardToolChange(keyboardTool: KeyboardTool) {
        // Replaces the previous tool; observers get only the latest value.
        _keyboardTool.value = keyboardTool
    }
}
