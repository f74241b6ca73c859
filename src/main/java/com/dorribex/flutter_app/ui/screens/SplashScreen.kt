/*
 * Shows the splash screen and, while it is visible, prepares the app before handing off to the
 * root screen. SplashScreen reads the theme's dimmed flag and whether the device is a tablet, and
 * lifts any orientation lock while it is in composition. A one-shot effect gets a web view, stores
 * the device type in DeviceTypeHolder, and loads the host page only once the user has read the
 * policy. It may also warm up the Flutter engine, then waits 700 ms and calls onNavigateToRoot.
 * SplashContent only draws the visuals, and the preview renders just that part.
 */
package com.dorribex.flutter_app.ui.screens

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dorribex.core.webview.DorribexWebviewController
import com.dorribex.di.appModule
import com.dorribex.flutter_app.MainActivity
import com.dorribex.flutter_app.R
import com.dorribex.flutter_app.config.AppEnvironment
import com.dorribex.flutter_app.ui.viewmodels.AppViewModel
import com.dorribex.flutter_app.ui.viewmodels.ColorViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import com.dorribex.utils.DeviceTypeHolder
import com.dorribex.utils.DeviceUtils
import kotlinx.coroutines.delay
import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import timber.log.Timber

@Composable
fun SplashScreen(
    appViewModel: AppViewModel,
    appEnvironment: AppEnvironment = koinInject(),
    onNavigateToRoot: () -> Unit
) {
    val colorViewModel = LocalColorViewModel.current
    val isDimmed = colorViewModel.currentThemeColor.collectAsState().value.isDimmed
    val context = LocalContext.current
    // This flag only drives the layout. The launched effect below works out its own flag through
    // DeviceTypeHolder, and that local value shadows this one inside the effect.
    val isTablet: Boolean = DeviceUtils.isTablet(context)

    // Keyed on Unit, so it runs once when the splash enters composition, and onDispose runs once
    // when it leaves. Both paths set the unspecified orientation.
    DisposableEffect(Unit) {
        // allow any screen orientation
        val activity = context as? Activity
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        onDispose {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
    // Splash logic
    LaunchedEffect(Unit) {
        // This is a hard cast, so the screen must be hosted by MainActivity or the effect throws
        // ClassCastException.
        val activity = context as MainActivity
        // webView init
        val webView = DorribexWebviewController.getWebView(
            activity,
            activity.appViewModel,
            activity.webViewHost
        )
        // The device type must be stored before DeviceTypeHolder.isTablet() is read on the next
        // lines, because that call returns what was stored here.
        val deviceType = DeviceUtils.getDeviceType(context)
        DeviceTypeHolder.setDeviceType(deviceType)
        val isTablet = DeviceTypeHolder.isTablet()
        // A Boolean interpolates as "true" or "false", e.g.
        // "<dorribexDomain>/?isApp=1&isTablet=false" on a phone.
        val hostUrl = "${appEnvironment.config.dorribexDomain}/?isApp=1&isTablet=$isTablet"
        // load host url when user has read privacy policy
        if (appViewModel.userState.value.hasReadPolicy) {
            Timber.tag("Splash").i("init load url $hostUrl")
            webView.loadUrl(hostUrl)
            Timber.tag("Splash").i("get device type $deviceType")
            // warm up flutter engine when user is logged in and not tablet
            if (appViewModel.userState.value.isLoggedIn && !isTablet) {
                activity.flutterEngineManager.warmUp(context)
            }
        }
        // The 700 ms wait runs whether or not the page was loaded. If the splash leaves
        // composition first, the effect is cancelled and onNavigateToRoot is never called.
        delay(700)
        onNavigateToRoot()
    }

    SplashContent(isTablet, isDimmed)
}

@Composable
private fun SplashContent(isTablet: Boolean, isDark: Boolean) {
    val topColorLight = Color(0xFFFCDADA)
    val bottomColorLight = Color(0xFFFFFFFF)
    val topColorDark = Color(0xFF1C1C1C)
    val bottomColorDark = Color(0xFF212121)
    // BoxWithConstraints exposes the available width and height, which showBottomImage uses to
    // decide whether the bottom logo fits.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.linearGradient(
                    colors = if (isDark) listOf(topColorDark, bottomColorDark) else listOf(
                        topColorLight,
                        bottomColorLight
                    ),
                    start = Offset(0.78f, -0.17f),
                    end = Offset(0.5f, 0.5f)
                )
            )
    ) {
        val maxWidth = this.maxWidth
        val maxHeight = this.maxHeight

        Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
            if (!isTablet) {
                TopImage(isDark)
            }
            if (showBottomImage(isTablet, maxWidth, maxHeight)) {
                // The weighted spacer takes all free height, which pushes the logo down to 60 dp
                // above the bottom edge.
                Spacer(modifier = Modifier.weight(1f))
                BottomImage(isDark)
                Spacer(modifier = Modifier.height(60.dp))
            }

        }
    }
}

/**
 * This returns true on every tablet. On a phone it returns true only when width divided by height
 * is at most 0.517. For example, 360 by 780 dp gives about 0.46, so the logo is shown, while 400
 * by 700 dp gives about 0.57, so it is hidden.
 */
private fun showBottomImage(isTablet: Boolean, maxWidth: Dp, maxHeight: Dp): Boolean {
    return (!isTablet && maxWidth / maxHeight <= 0.517f) || isTablet
}

/**
 * Draws the full-width top artwork, using the dark drawable when isDark is true. The column skips
 * it on tablets.
 */
@Composable
private fun TopImage(isDark: Boolean) {
    Image(
        painter = painterResource(
            id = if (isDark) R.drawable.splash_bg_dark else R.drawable.splash_bg
        ),
        contentDescription = null,
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
private fun BottomImage(isDark: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The logo has a fixed 88 by 20 dp size and is centred horizontally by the row.
        Image(
            painter = painterResource(
                id = if (isDark) R.drawable.splash_bottom_dark else R.drawable.splash_bottom
            ),
            contentDescription = null,
            modifier = Modifier.size(88.dp, 20.dp)
        )
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewSplashScreen() {
    // The view model is built directly and supplied through LocalColorViewModel, so no running app
    // state is needed.
    val colorViewModel = ColorViewModel()
    // Starts a Koin context for the preview, because SplashScreen resolves AppEnvironment through
    // koinInject. startKoin throws if a context is already running, so a running one is kept.
    if (GlobalContext.getOrNull() == null) startKoin {
        modules(appModule)
    }
    CompositionLocalProvider(
        LocalColorViewModel provides colorViewModel
    ) {
        // The preview always renders the phone layout in light mode and never runs the splash
        // effects.
        SplashContent(isTablet = false, isDark = false)
    }
}
