/*
 * Shows the HTML held by ScreenshotDataHolder in a WebView and lets the user save a full-page
 * screenshot or share it through WxSdkManager or the system share sheet. A capture first asks the
 * page, through JavaScript, for its content size and scales that size by the device pixel ratio.
 * It then allocates one bitmap of that size and posts a ScreenshotCaptureTask to the WebView.
 * Saved images go through MediaStore. The resulting uri is kept in screenshotUri, so later share
 * taps decode that file instead of capturing again. Nothing happens on a button tap until
 * onCreated has stored the WebView in webViewRef.
 */
package com.dorribex.flutter_app.ui.screens

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import android.webkit.WebView

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.graphics.createBitmap
import androidx.navigation.NavHostController

import com.dorribex.core.sdk.WxSdkManager
import com.dorribex.flutter_app.R
import com.dorribex.flutter_app.ui.components.ShareViewBtn
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import com.dorribex.flutter_app.ui.viewmodels.ScreenshotDataHolder
import com.dorribex.core.theme.ThemeColor
import com.dorribex.models.WebViewDimensions

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.ceil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

import unnamed.ToastUtils
import unnamed.rememberWebViewStateWithHTMLData

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DorribexViewScreenShot(navController: NavHostController) {
    // remember reads the HTML once while the screen stays in composition, so later changes in
    // ScreenshotDataHolder are not shown until the screen is composed again.
    val UserHtmlInfo = remember { ScreenshotDataHolder.getHtmlContent() }
    // Collected as State so a theme change recomposes the screen; every colour below reads .value.
    val currentThemeColor = LocalColorViewModel.current.currentThemeColor.collectAsState()
    val htmlWebViewState = rememberWebViewStateWithHTMLData(UserHtmlInfo)


    val context = LocalContext.current
    // Coroutines launched from this scope, including the save in captureAndSave, are cancelled
    // when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // Null until the WebView's onCreated runs; every capture path checks it with ?.let and does
    // nothing while it is null.
    var webViewRef by remember { mutableStateOf<WebView?>(null) }
    // Cache of the last saved screenshot; set only after saveScreenshot succeeds, and read by the
    // three share buttons before they fall back to a new capture.
    var screenshotUri by remember { mutableStateOf<Uri?>(null) }

    // A local function, so it can be passed as ::setScreenshotUri to the top-level helpers, which
    // cannot write the delegated var themselves.
    fun setScreenshotUri(uri: Uri?) {
        screenshotUri = uri
    }

    Scaffold(
        topBar = {
            TopAppBar(
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = currentThemeColor.value.commonBgColor,
                    titleContentColor = currentThemeColor.value.commonBgColor,
                ),
                title = {
                    DorribexViewScreenShotTitle(
                        currentThemeColor = currentThemeColor
                    )
                },
                navigationIcon = {
                    DorribexViewScreenShotNavIcon(
                        navController = navController
                    )
                },
                actions = {}
            )
        },
        containerColor = currentThemeColor.value.commonBgZ1Color
    ) { padding ->
        Column {
            // WebView fills the remaining space above the share buttons
            com.dorribex.flutter_app.ui.components.webview.WebView(
                state = htmlWebViewState,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize(),
                onCreated = { webView ->
                    webView.settings.javaScriptEnabled = true
                    webView.settings.domStorageEnabled = true
                    webViewRef = webView
                }
            )

            // Social share buttons
            Column {
                // Holds four buttons spread with SpaceAround; navigationBarsPadding sits after the
                // background, so the bar colour reaches under the system navigation bar.
                Row(
                    modifier = Modifier
                        .background(currentThemeColor.value.commonBgColor)
                        .padding(
                            top = 10.dp,
                            bottom = 10.dp
                        )
                        .fillMaxWidth()
                        .navigationBarsPadding(), // 添加导航栏内边距，避免被系统导航栏遮挡
                    horizontalArrangement = Arrangement.Absolute.SpaceAround,
                    verticalAlignment = Alignment.Top
                ) {
                    // Always makes a new capture, even when screenshotUri is set, so each tap adds
                    // another gallery entry and replaces the cached uri.
                    ShareViewBtn(
                        text = "保存截图",
                        id = R.drawable.gallery,
                        backgroundColor = currentThemeColor.value.commonLevel1BaseColor,
                        onClick = {
                            webViewRef?.let { webView ->
                                scope.launch {
                                    // saveWebViewToGallery returns at once; the result arrives
                                    // later in the WebView's JavaScript callback, and the save
                                    // runs in a coroutine launched there.
                                    saveWebViewToGallery(webView, scope, context, ::setScreenshotUri)

                                }
                            }
                        }
                    )

                    // Checks that the SDK target is installed first, then shares the cached image
                    // if there is one, or otherwise captures, saves and shares in one go.
                    ShareViewBtn(
                        text = "微信",
                        id = R.drawable.share_wechat,
                        backgroundColor = currentThemeColor.value.commonLevel1BaseColor,
                        onClick = {

                            if (!WxSdkManager.isInstalled()) {
                                // return@ShareViewBtn leaves only this onClick lambda, so neither
                                // the cached image nor a new capture is used.
                                ToastUtils.showToast(context, "请先安装微信")
                                return@ShareViewBtn

                            }

                            // 如果已经有截图，直接使用
                            screenshotUri?.let { uri ->
                                try {
                                    // The stream is closed as soon as it is decoded.
                                    val originalBitmap = context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
                                    // If the file is gone, openInputStream throws. If the data
                                    // cannot be decoded, decodeStream returns null and
                                    // createBitmap then throws. Either way the catch below shows
                                    // the message.
                                    val compatibleBitmap = Bitmap.createBitmap(Bitmap.createBitmap(originalBitmap))
                                    WxSdkManager.shareImageToSession(compatibleBitmap)
                                } catch (e: Exception) {
                                    ToastUtils.showToast(context, "分享失败: ${e.message}")
                                }
                            } ?: run {
                                // 如果没有截图，先生成再分享
                                webViewRef?.let { webView ->
                                    scope.launch {
                                        // With no cached uri, shareWebViewToSession captures and
                                        // saves first; its callback stores the uri, so the next
                                        // tap takes the cached branch.
                                        shareWebViewToSession(context, webView, scope, ::setScreenshotUri)

                                    }
                                }
                            }
                        }
                    )

                    // Same install check and cache-first order as the previous button, but the
                    // target is the timeline.
                    ShareViewBtn(
                        text = "朋友圈",
                        id = R.drawable.share_timeline,
                        backgroundColor = currentThemeColor.value.commonLevel1BaseColor,
                        onClick = {

                            if (!WxSdkManager.isInstalled()) {
                                ToastUtils.showToast(context, "请先安装微信")
                                return@ShareViewBtn

                            }

                            // 如果已经有截图，直接使用
                            screenshotUri?.let { uri ->
                                try {
                                    val originalBitmap = context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
                                    // Copies the decoded bitmap once before handing it to
                                    // shareImageToTimeline.
                                    val compatibleBitmap = Bitmap.createBitmap(originalBitmap)
                                    WxSdkManager.shareImageToTimeline(compatibleBitmap)
                                } catch (e: Exception) {
                                    ToastUtils.showToast(context, "分享失败: ${e.message}")
                                }

                            } ?: run {
                                // 如果没有截图，先生成再分享
                                webViewRef?.let { webView ->

                                    scope.launch {
                                        // Used only when no screenshot has been saved yet in this
                                        // composition.
                                        shareWebViewToTimeline(context, webView, scope, ::setScreenshotUri)

                                    }
                                }
                            }
                        }
                    )

                    // Has no install check, because the cached path goes through the system
                    // chooser in shareScreenshot.
                    ShareViewBtn(
                        text = "更多",
                        id = R.drawable.share_more,
                        backgroundColor = currentThemeColor.value.commonLevel1BaseColor,
                        onClick = {
                            // 如果已经有截图，直接使用
                            screenshotUri?.let { uri ->
                                shareScreenshot(context, uri)
                            } ?: run {
                                // 如果没有截图，先生成再分享
                                webViewRef?.let { webView ->
                                    scope.launch {
                                        shareWebViewMore(context, webView, scope, ::setScreenshotUri)

                                    }
                                }
                            }
                        }
                    )
                }

            }
        }
    }
}




/**
 * Runs on Dispatchers.IO and returns the content uri of the new image. It throws IOException if
 * the record cannot be created, opened or written.
 */
suspend fun saveScreenshot(context: Context, bitmap: Bitmap): Uri {
    return withContext(Dispatchers.IO) {
        // The name uses the pattern yyyyMMdd_HHmmss, so two saves within the same second ask for
        // the same display name.
        val filename =
                "DORRIBEX_SCREENSHOT_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())}.jpg"

        // 准备内容值
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, filename)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // On API 29 and above, RELATIVE_PATH puts the file under Pictures. IS_PENDING = 1
            // keeps it hidden from other apps until the bytes are written; older versions insert
            // without either column.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
        }

        // 插入内容值
        val resolver = context.contentResolver
        // insert returns null when no record could be made; that case reaches the elvis at the end
        // and becomes an IOException.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

        uri?.let {
            try {
                // A null stream and a false result from compress both become an IOException, so
                // the catch below deletes the half-made record.
                resolver.openOutputStream(it)?.use { stream ->
                    // 以最高质量进行JPEG压缩
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                        throw IOException("Failed to save bitmap.")
                    }
                } ?: throw IOException("Failed to open output stream.")

                // 更新isPending标志
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The values are cleared so that update writes only IS_PENDING = 0, which
                    // makes the image visible in the gallery.
                    contentValues.clear()
                    contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                    resolver.update(it, contentValues, null, null)
                }

                // This is the value of the let block, and so the return value of withContext.
                uri
            } catch (e: IOException) {
                // 清理资源
                resolver.delete(it, null, null)
                // The row is deleted before rethrowing, so a failed write leaves no empty entry;
                // captureAndSave turns the exception into a toast.
                throw e
            }
        } ?: throw IOException("Failed to create new MediaStore record.")
    }
}

/**
 * 获取屏幕高度
 */
private fun getScreenHeight(context: Context): Int {
    // Returns the height of the default display in pixels; the capture uses it only in a log line.
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics.heightPixels
}

/**
 * 捕获WebView的长截图
 * @param onImageCaptured 图像捕获完成后的回调函数
 */
fun WebView.captureWebViewLongScreenshot(onImageCaptured: (Bitmap?) -> Unit) {
    // 通过JS获取页面内容尺寸
    this.evaluateJavascript("(function() {\n    var body = document.body;\n    var html = document.documentElement;\n    \n    // 获取内容宽度\n    var width = Math.max(\n        body.scrollWidth, body.offsetWidth, \n        html.clientWidth, html.scrollWidth, html.offsetWidth\n    );\n    \n    // 获取内容高度\n    var height = Math.max(\n        body.scrollHeight, body.offsetHeight, \n        html.clientHeight, html.scrollHeight, html.offsetHeight\n    );\n    \n    // 获取当前缩放比例，用于单位转换\n    var devicePixelRatio = window.devicePixelRatio || 1;\n    \n    // 返回完整的信息，包括缩放比例\n    return {\n        width: width, \n        height: height, \n        devicePixelRatio: devicePixelRatio,\n        viewportWidth: window.innerWidth,\n        viewportHeight: window.innerHeight\n    };\n})();") { result ->
        try {
            // The script's result arrives as JSON text. width and height are CSS pixels, and
            // devicePixelRatio stays 1 unless parsing reaches it.
            var contentWidth: Int
            var contentHeight: Int
            var devicePixelRatio = 1f

            // A missing key or non-JSON text throws here, and the fallback sizes below are used.
            try {
                // 使用JSONObject解析
                val jsonObj = JSONObject(result)
                contentWidth = jsonObj.getInt("width")
                contentHeight = jsonObj.getInt("height")
                devicePixelRatio = jsonObj.getDouble("devicePixelRatio").toFloat()

                // 获取可能存在的视口尺寸信息
                val viewportWidth = jsonObj.getInt("viewportWidth")
                val viewportHeight = jsonObj.getInt("viewportHeight")

                Log.d(
                    "DorribexScreenshot", "Parsed dimensions: " + WebViewDimensions(
                        width = contentWidth,
                        height = contentHeight,
                        devicePixelRatio = devicePixelRatio,
                        viewportWidth = viewportWidth,
                        viewportHeight = viewportHeight
                    )
                )
            } catch (e: Exception) {
                // 处理解析错误
                Log.e("DorribexScreenshot", "Error parsing JSON: " + e.message)
                e.printStackTrace()

                // 使用默认值
                contentWidth = this.width
                // Fallback: the WebView's own size with the height tripled. If the ratio was
                // parsed before the failure, these sizes are still multiplied by it. For example,
                // a 1080×1500 view with the ratio left at 1 gives 1080×4500.
                contentHeight = this.height * 3
            }


            Log.d("DorribexScreenshot", "Raw values - width: " + contentWidth + ", height: " + contentHeight + ", devicePixelRatio: " + devicePixelRatio)

            // 使用设备像素比调整尺寸
            val adjustedWidth = (contentWidth * devicePixelRatio).toInt()
            // Converts CSS pixels to bitmap pixels; toInt truncates. For example, 360×2000 at
            // ratio 3 becomes 1080×6000.
            val adjustedHeight = (contentHeight * devicePixelRatio).toInt()

            contentWidth = adjustedWidth
            contentHeight = adjustedHeight

            Log.d("DorribexScreenshot", "After scaling - width: " + contentWidth + ", height: " + contentHeight)

            // 合理性检查
            if (contentHeight <= 0 || contentHeight > 20000) {
                Log.e("DorribexScreenshot", "Invalid height: " + contentHeight)
                onImageCaptured(null)
                return@evaluateJavascript
            }

            // 存储原始滚动位置
            val originalScrollY = this.scrollY

            // 获取屏幕高度和显示区域高度
            val screenHeight = getScreenHeight(this.context)
            val webViewHeight = this.height
            // The visible content height, which is the view height minus top and bottom padding.
            val displayHeight = webViewHeight - this.paddingTop - this.paddingBottom

            Log.d("DorribexScreenshot", "Screen height: " + screenHeight + ", WebView height: " + webViewHeight + ", Display height: " + displayHeight)

            Log.d("DorribexScreenshot", "Starting capture - width: " + contentWidth + ", height: " + contentHeight + ", displayHeight: " + displayHeight)

            // 创建用于截图的变量
            var captureCount = 0
            var yOffset = 0

            // 记录内容尺寸以确保准确性
            Log.d("DorribexScreenshot", "Content dimensions - width: " + contentWidth + ", height: " + contentHeight)

            // 记录显示区域尺寸
            Log.d("DorribexScreenshot", "Display dimensions - width: " + this.width + ", height: " + displayHeight)

            // 计算每次滚动的增量，确保有重叠区域以防止内容遗漏
            val scrollIncrement = (displayHeight * 0.8).toInt()

            // 记录将使用的滚动增量
            Log.d("DorribexScreenshot", "Scroll increment: " + scrollIncrement + " pixels per step")

            // 预估需要捕获的截图数量
            val estimatedSections = ceil(contentHeight.toDouble() / scrollIncrement.toDouble()).toInt()
            Log.d("DorribexScreenshot", "Estimated sections needed: " + estimatedSections)

            // 直接创建最终的bitmap
            val finalBitmap = createBitmap(contentWidth, contentHeight)
            val finalCanvas = Canvas(finalBitmap)

            // 记录最终bitmap尺寸
            Log.d("DorribexScreenshot", "Final bitmap dimensions - width: " + contentWidth + ", height: " + contentHeight)

            // 开始逐段捕获
            val webView = this

            // Posting queues the task on the WebView's UI thread after this callback returns.
            // Every value the capture needs goes in as an argument; this path does not call
            // onImageCaptured itself.
            webView.post(ScreenshotCaptureTask(captureCount, yOffset, contentHeight, webView, originalScrollY, onImageCaptured, finalBitmap, displayHeight, finalCanvas, estimatedSections, scrollIncrement, contentWidth))
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception while the sizes are prepared ends the capture with a null bitmap, and
            // the caller shows its failure toast.
            onImageCaptured(null)
        }
    }
}

/**
 * 分享截图
 */
fun shareScreenshot(context: Context, uri: Uri) {
    // A single-image send. The read grant lets the chosen app open the MediaStore content uri.
    val shareIntent = Intent(Intent.ACTION_SEND).apply {
        type = "image/jpeg"
        putExtra(Intent.EXTRA_STREAM, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    
    // Wrapping the intent in a chooser shows the app picker with this title on every share.
    context.startActivity(Intent.createChooser(shareIntent, "分享截图"))
}

@Composable
fun DorribexViewScreenShotTitle(currentThemeColor: State<ThemeColor>) {
    Text(text = "分享长图", color = currentThemeColor.value.commonLevel1BaseColor)
}

@Composable
fun DorribexViewScreenShotNavIcon(navController: NavHostController) {
    // Pops the back stack entry of this screen.
    IconButton(onClick = { navController.popBackStack() }) {
        androidx.compose.material3.Icon(
            Icons.Default.ArrowBack, "\u8FD4\u56DE"
        )
    }
}

/**
 * Same icon as the back icon but tinted transparent, so it takes up space without being visible.
 */
internal val TransparentBackIcon: @Composable () -> Unit = {
    androidx.compose.material3.Icon(
        Icons.Default.ArrowBack, "\u8FD4\u56DE",
        tint = Color.Transparent
    )
}

/**
 * An IconButton that does nothing when clicked and shows the transparent arrow, so it takes the
 * size of a normal icon button in a Row.
 */
internal val BackButtonPlaceholder: @Composable RowScope.() -> Unit = {
    IconButton(onClick = {}, content = TransparentBackIcon)
}

/**
 * Captures the long screenshot, saves it to the gallery, hands its uri to [setScreenshotUri] and
 * then runs [then] with the bitmap; failures end in a toast.
 */
private fun captureAndSave(
    context: Context,
    webView: WebView,
    scope: CoroutineScope,
    setScreenshotUri: (Uri?) -> Unit,
    then: (Bitmap) -> Unit,
) {
    // Shown before the capture starts, because the capture finishes later in the WebView callback.
    ToastUtils.showToast(context, "正在生成长截图...")
    webView.captureWebViewLongScreenshot { bitmap ->
        if (bitmap == null) return@captureWebViewLongScreenshot ToastUtils.showToast(context, "截图生成失败")
        // The capture callback is not a coroutine, so the suspending saveScreenshot needs its own
        // launch.
        scope.launch {
            try {
                // The uri is stored only after the save succeeds, so a failed save never replaces
                // a working cached screenshot.
                setScreenshotUri(saveScreenshot(context, bitmap))
                // Runs after withContext returns, back on the scope's dispatcher; an exception
                // thrown here is caught too and shown as a save failure.
                then(bitmap)
            } catch (e: Exception) {
                ToastUtils.showToast(context, "保存失败: ${e.message}")
            }
        }
    }
}

/**
 * Capture, save, then a toast confirming the save.
 */
fun saveWebViewToGallery(webView: WebView, scope: CoroutineScope, context: Context, setScreenshotUri: (Uri?) -> Unit) =
    captureAndSave(context, webView, scope, setScreenshotUri) { ToastUtils.showToast(context, "已保存到相册") }

/**
 * Capture, save, then the same bitmap goes straight to shareImageToSession without being read back
 * from the file.
 */
fun shareWebViewToSession(context: Context, webView: WebView, scope: CoroutineScope, setScreenshotUri: (Uri?) -> Unit) =
    captureAndSave(context, webView, scope, setScreenshotUri) { WxSdkManager.shareImageToSession(it) }

/**
 * Builds a ShareTimelineScreenshotTask from the same four arguments and runs it.
 */
fun shareWebViewToTimeline(context: Context, webView: WebView, scope: CoroutineScope, setScreenshotUri: (Uri?) -> Unit) =
    ShareTimelineScreenshotTask(context, webView, scope, setScreenshotUri).run()

/**
 * Builds a ShareScreenshotTask from the same four arguments and runs it.
 */
fun shareWebViewMore(context: Context, webView: WebView, scope: CoroutineScope, setScreenshotUri: (Uri?) -> Unit) =
    ShareScreenshotTask(context, webView, scope, setScreenshotUri).run()
