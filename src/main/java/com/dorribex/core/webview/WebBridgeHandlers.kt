/*
 * Connects each method name the page can call over the bridge to a native handler. A single map
 * builds each handler from whichever of these it needs: the app view model, the WebView's context,
 * the WebView, or the bridge itself.
 */
package com.dorribex.core.webview

import com.dorribex.flutter_app.ui.viewmodels.AppViewModel
import unnamed.AfterClosePageHandler
import unnamed.AlipayOrderHandler
import unnamed.BeforeOpenPageHandler
import unnamed.ClipboardHandler
import unnamed.CookieHandler
import unnamed.DefaultWebHandler
import unnamed.HideAppNavigationBarHandler
import unnamed.ImagePreviewHandler
import unnamed.JumpApplicationHandler
import unnamed.KeyboardToolChangeNotificationHandler
import unnamed.LoginHandler
import unnamed.LogoutHandler
import unnamed.OpenNewBrowserHandler
import unnamed.OpenSnapshotPageHandler
import unnamed.OpenWxAuthHandler
import unnamed.SaveBase64ImageToGalleryHandler
import unnamed.SetUserAgentHandler
import unnamed.ShareManagerHandler
import unnamed.ShowAppNavigationBarHandler
import unnamed.SyncSpaceCountHandler
import unnamed.SyncSpaceCreatedHandler
import unnamed.ToastShowHandler
import unnamed.UrlJumpHandler
import unnamed.DorribexGoBackHandler
import unnamed.DorribexNavDrawerOpenHandler
import unnamed.DorribexThemeChangeHandler

/**
 * Handlers that change app state share the one appViewModel passed in here. "web/go-back" gets the
 * WebView, and "SetUserAgent" gets the bridge itself.
 */
fun WebBridge.registerWebHandlers(appViewModel: AppViewModel) {
    // The WebView's context is read once and passed to every handler that takes a Context.
    val context = webView.context
    // Keys are the method strings the page sends. mapOf keeps only the last value for a repeated
    // key, so each name must appear once. "JumpUrl" and "JumpBrowser" each get their own
    // UrlJumpHandler instance. Each of the last three names gets a separate DefaultWebHandler.
    this.registerHandlers(
        mapOf(
            "SetAppCookies" to CookieHandler(appViewModel),
            "Login" to LoginHandler(appViewModel),
            "web/go-back" to DorribexGoBackHandler(webView),
            "Logout" to LogoutHandler(appViewModel),
            "CopyToClipBoard" to ClipboardHandler(context),
            "ShareManager" to ShareManagerHandler(appViewModel),
            "JumpUrl" to UrlJumpHandler(context),
            "JumpBrowser" to UrlJumpHandler(context),
            "OpenNewBrowserPage" to OpenNewBrowserHandler(context),
            "ThemeChange" to DorribexThemeChangeHandler(context),
            "SetUserAgent" to SetUserAgentHandler(this),
            "sync/notice" to SyncSpaceCountHandler(context),
            "sync/workspace/create" to SyncSpaceCreatedHandler(),
            "JumpApplication" to JumpApplicationHandler(context),
            "toast/show" to ToastShowHandler(context),
            "SaveBase64ImageToGallery" to SaveBase64ImageToGalleryHandler(context),
            "OpenSnapshotPage" to OpenSnapshotPageHandler(),
            "nav-drawer/open" to DorribexNavDrawerOpenHandler(),
            "BeforeOpenPage" to BeforeOpenPageHandler(appViewModel),
            "AfterClosePage" to AfterClosePageHandler(appViewModel),
            "ShowAppNavigationBar" to ShowAppNavigationBarHandler(appViewModel),
            "HideAppNavigationBar" to HideAppNavigationBarHandler(appViewModel),
            "image/preview" to ImagePreviewHandler(context),
            "KeyboardToolChangeNotification" to KeyboardToolChangeNotificationHandler(appViewModel),
            "OpenWxAuth" to OpenWxAuthHandler(context),
            "alipay/order" to AlipayOrderHandler(context),
            // default handler
            "sync/block/change" to DefaultWebHandler(),
            "sync/page/order" to DefaultWebHandler(),
            "page/load-start" to DefaultWebHandler(),
        ),
    )
}
