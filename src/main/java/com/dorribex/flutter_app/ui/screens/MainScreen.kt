/*
 * Builds the app's root screen: a navigation host with a floating bottom bar, an optional
 * development environment button and an app-driven modal bottom sheet, all layered in one
 * full-size Box. MainScreen collects theme, dark-mode and sheet state from the color and app view
 * models. It hands the navigation controller it creates to both NavGraph and AppBottomNav, so bar
 * buttons and the graph share one back stack. AppBottomNav decides whether the bar shows and which
 * items accept clicks from the current route, login and policy flags, device type, orientation and
 * current space. MyNavigationBarItem draws each icon-over-label entry, and AutoHideNavigationBar
 * hides the system navigation bar in landscape.
 */
package com.dorribex.flutter_app.ui.screens

import android.app.Activity
import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.net.toUri
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.kyant.capsule.ContinuousRoundedRectangle
import com.dorribex.core.repository.SpaceRepository
import com.dorribex.extensions.findActivity
import com.dorribex.extensions.navBarPadding
import com.dorribex.flutter_app.MainActivity
import com.dorribex.flutter_app.R
import com.dorribex.flutter_app.config.AppEnv
import com.dorribex.flutter_app.config.AppEnvironment
import com.dorribex.flutter_app.navigation.NavGraph
import com.dorribex.flutter_app.navigation.Route
import com.dorribex.flutter_app.ui.screens.quickadd.RecordingControlBar
import com.dorribex.flutter_app.ui.viewmodels.AppViewModel
import com.dorribex.flutter_app.ui.viewmodels.FeaturesViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import com.dorribex.flutter_app.ui.viewmodels.RecordingState
import com.dorribex.flutter_app.ui.viewmodels.RecordingViewModel
import com.dorribex.flutter_app.ui.viewmodels.ColorViewModel
import com.dorribex.utils.DeviceTypeHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import unnamed.SetStatusBarColor

/**
 * Root composable for the screen; appViewModel must be supplied by the caller, while environment
 * comes from Koin unless passed in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(
    appViewModel: AppViewModel,
    environment: AppEnvironment = koinInject()
) {
    val colorModel = LocalColorViewModel.current
    val themeColor by colorModel.currentThemeColor.collectAsState()
    // With skipPartiallyExpanded = false the sheet can rest half open; the state is remembered at
    // screen level, outside the conditional sheet below.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)

    // The single controller for this screen; passing the same instance to NavGraph and
    // AppBottomNav lets bar buttons push routes onto the stack the graph displays, and lets the
    // bar read its current route.
    val navController = rememberNavController()
    val bottomSheetState by appViewModel.bottomSheetState.collectAsState()
    val isDarkMode by colorModel.isDarkMode.collectAsState()

    AutoHideNavigationBar()

    SetStatusBarColor(!isDarkMode)

    // The cast throws if the found activity is not MainActivity; the activity is needed as the
    // store owner so FeaturesViewModel is scoped to the activity and shared with other composables
    // using the same owner.
    val activity = LocalContext.current.findActivity() as MainActivity
    val viewModel = koinViewModel<FeaturesViewModel>(viewModelStoreOwner = activity)

    // Keyed on Unit, so the flag refresh runs once when MainScreen enters composition and again
    // only if it leaves and re-enters, not on recomposition.
    LaunchedEffect(Unit) {
        viewModel.refreshFlags("")
    }

    // Children later in this Box draw above earlier ones, so the bottom bar floats over the
    // graph's content and the sheet sits over everything.
    Box(Modifier.fillMaxSize()) {
        NavGraph(
            navController = navController
        )

        AppBottomNav(
            appViewModel = appViewModel,
            navController = navController,
            modifier = Modifier.align(Alignment.BottomCenter),
        )

        // The 90.dp bottom padding lifts the button above the bottom bar region at BottomEnd.
        if (environment.appEnv == AppEnv.DEV) {
            IconButton(
                onClick = {
                    navController.navigate(Route.Env.route)
                },
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 16.dp, bottom = 90.dp),
            ) {
                Icon(
                    Icons.Filled.Settings,
                    contentDescription = "Environment Settings"
                )
            }
        }

        // Both conditions are required, so a shown flag with null content draws no sheet;
        // dismissing calls hideSheet, so the view model's state decides whether the sheet stays
        // composed.
        if (bottomSheetState.show && bottomSheetState.content != null) {
            ModalBottomSheet(
                onDismissRequest = {
                    appViewModel.hideSheet()
                },
                sheetState = sheetState,
                containerColor = themeColor.commonBgZ1Color
            ) {
                bottomSheetState.content?.invoke()
            }
        }
    }
}

/**
 * Hides the system navigation bar in landscape and restores it in portrait; it acts only when
 * LocalContext is itself an Activity, otherwise the effect does nothing.
 */
@Composable
fun AutoHideNavigationBar() {
    val context = LocalContext.current
    val activity = (context as? Activity)
    val configuration = LocalConfiguration.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Keyed on orientation, so it runs on first composition and again after each rotation; in
    // landscape a swipe shows the bar transiently instead of restoring it permanently.
    LaunchedEffect(isLandscape) {
        activity?.let { act ->
            val controller = WindowCompat.getInsetsController(act.window, act.window.decorView)
            if (isLandscape) {
                controller.hide(WindowInsetsCompat.Type.navigationBars())
                controller.systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            } else {
                controller.show(WindowInsetsCompat.Type.navigationBars())
            }
        }
    }
}

/**
 * Draws the floating bottom bar: a rounded pill with three items plus a separate round add button,
 * with a recording control bar stacked above while a recording is active. The defaults pull the
 * environment, space repository and a MainActivity-scoped RecordingViewModel from Koin, so
 * recording state matches other users of that store. The default coroutine scope is tied to this
 * composable, so opens launched from clicks are cancelled if it leaves composition.
 */
@Composable
fun AppBottomNav(
    appViewModel: AppViewModel,
    navController: NavHostController,
    modifier: Modifier = Modifier,
    environment: AppEnvironment = koinInject(),
    spaceRepository: SpaceRepository = koinInject(),
    recordingViewModel: RecordingViewModel = koinViewModel<RecordingViewModel>(
        viewModelStoreOwner = LocalContext.current.findActivity() as MainActivity
    ),
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
) {
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val webNavVisible by appViewModel.webNavVisible.collectAsState()
    val fltNavVisible by appViewModel.fltNavVisible.collectAsState()
    val userState by appViewModel.userState.collectAsState()
    val colorViewModel = LocalColorViewModel.current
    val themeColor by colorViewModel.currentThemeColor.collectAsState()
    val currentSpace by spaceRepository.currentSpace.collectAsState()
    val recordingState by recordingViewModel.recordingState.collectAsState()

    // A null current space counts as not visitor, so the second and third items stay enabled
    // before any space is loaded.
    val isCurrentSpaceNotVisitor by remember(currentSpace) {
        derivedStateOf {
            currentSpace == null || currentSpace?.isVisitor == false
        }
    }

    val configuration = LocalConfiguration.current
    // This is a plain value, not state, so it must be a remember key below for showBottomBar to
    // update after rotation.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Cases are checked top to bottom and the first match wins. Example: a logged-in phone user
    // who has read the policy sees the bar on Home only when fltNavVisible is true, on DorribexDoc
    // only in portrait with webNavVisible true, and on any route starting with "quick-add"; every
    // other route, or a null route, hides it. A tablet never shows it. userState is read inside
    // the derived block, so its changes are tracked without being a key.
    val showBottomBar by remember(navBackStackEntry, webNavVisible, fltNavVisible, isLandscape) {
        val derived = derivedStateOf {
            val route = navBackStackEntry?.destination?.route
            when {
                !userState.hasReadPolicy -> false
                DeviceTypeHolder.isTablet() -> false
                !userState.isLoggedIn -> false
                route == Route.DorribexDoc.route -> if (isLandscape) false else {
                    webNavVisible
                }
                route == Route.Home.route -> fltNavVisible
                else -> route?.startsWith("quick-add") == true
            }
        }
        derived
    }

    // In a visitor space only the DorribexDoc route enables the search item; with no space or a
    // non-visitor space it is always enabled.
    val navItemsEnabled by remember(currentSpace, navBackStackEntry) {
        derivedStateOf {
            val route = navBackStackEntry?.destination?.route
            if (currentSpace?.isVisitor == true) {
                route == Route.DorribexDoc.route
            } else {
                true
            }
        }
    }

    // The second and third items follow the visitor check, while the search item uses iconColor
    // from navItemsEnabled. Example: a visitor space on DorribexDoc gives search the level 1
    // color, while the other two get level 4 and are disabled.
    val textColor =
        if (isCurrentSpaceNotVisitor) themeColor.commonLevel1BaseColor else themeColor.commonLevel4BaseColor
    val iconColor =
        if (navItemsEnabled) themeColor.commonLevel1BaseColor else themeColor.commonLevel4BaseColor

    // One shape is shared by the shadow, clip and border of both the pill and the add button, so
    // their outlines line up.
    val s24 = ContinuousRoundedRectangle(24.dp)
    Box(
        modifier = modifier.navigationBarsPadding(),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // spacedBy(6.dp) puts the recording bar 6.dp above the nav row when both show.
        Column(
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .navBarPadding(),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The recording bar only appears alongside the nav row, so a recording in progress has
            // no bar on routes where showBottomBar is false.
            if (showBottomBar && recordingState != RecordingState.IDLE) {
                RecordingControlBar(navController)
            }
            if (showBottomBar) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) lets the pill take the row's width left after the 48.dp add
                    // button and the 20.dp gap.
                    Row(
                        Modifier
                            .shadow(
                                elevation = 1.dp,
                                shape = s24,
                            )
                            .clip(s24)
                            .border(
                                width = 2.dp,
                                shape = s24,
                                color = themeColor.commonBgZ1Color
                            )
                            .background(themeColor.navBarColor)
                            .padding(vertical = 6.dp)
                            .weight(1f),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Each item carries weight(1f), so the pill splits into three equal
                        // columns.
                        MyNavigationBarItem(
                            selected = false,
                            modifier = Modifier.weight(1f),
                            onClick = {
                                val baseUri = environment.dorribexSearchUrl.toUri()
                                val uri = baseUri.buildUpon()
                                    .appendQueryParameter("jsMethod", "openSearch")
                                    .build()

                                coroutineScope.launch {
                                    // The URL is environment.dorribexSearchUrl with
                                    // jsMethod=openSearch appended after any query parameters it
                                    // already has; the call runs in the composable's coroutine
                                    // scope.
                                    appViewModel.openSearchUrl(uri)
                                }
                            },
                            icon = {
                                Icon(
                                    painter = painterResource(R.drawable.search),
                                    contentDescription = "搜索",
                                    tint = iconColor
                                )
                            },
                            label = "搜索",
                            enabled = navItemsEnabled,
                            color = iconColor,
                        )
                        MyNavigationBarItem(
                            selected = false,
                            modifier = Modifier.weight(1f),
                            onClick = {
                                val baseUri = environment.dorribexDayUrl.toUri()
                                val uri = baseUri.buildUpon()
                                    .appendQueryParameter("jsMethod", "page/daily/create")
                                    .build()

                                coroutineScope.launch {
                                    // Built the same way as search, with jsMethod set to
                                    // page/daily/create; the builder percent-encodes the value, so
                                    // its slashes go out as %2F.
                                    appViewModel.openDailyUrl(uri)
                                }
                            },
                            icon = {
                                Icon(
                                    painter = painterResource(R.drawable.lightning),
                                    contentDescription = "今日速记",
                                    tint = textColor
                                )
                            },
                            label = "今日速记",
                            enabled = isCurrentSpaceNotVisitor,
                            color = textColor,
                        )
                        MyNavigationBarItem(
                            selected = false,
                            modifier = Modifier.weight(1f),
                            onClick = {
                                val baseUri = environment.dorribexTemplateUrl.toUri()
                                coroutineScope.launch {
                                    // The template URL is opened as configured, with no jsMethod
                                    // parameter added.
                                    appViewModel.openTemplateUrl(baseUri)
                                }
                            },
                            icon = { TemplateIcon(color = textColor) },
                            label = "模板中心",
                            enabled = isCurrentSpaceNotVisitor,
                            color = textColor,
                        )
                    }

                    Box(
                        Modifier
                            .size(48.dp)
                            .shadow(
                                elevation = 1.dp,
                                shape = s24,
                            )
                            .border(
                                width = 2.dp,
                                shape = s24,
                                color = themeColor.commonBgZ1Color
                            )
                            .clip(s24)
                            .background(
                                themeColor.navBarColor
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // Navigating to "quick-add" lands on a route that the showBottomBar check
                        // accepts, so the bar stays visible after the tap.
                        IconButton(
                            onClick = {
                                navController.navigate("quick-add")
                            },
                            modifier = Modifier.fillMaxSize()
                        ) {
                            Image(
                                painter = painterResource(R.drawable.plus),
                                contentDescription = "Add Content",
                                colorFilter = ColorFilter.tint(themeColor.commonLevel1BaseColor),
                                modifier = Modifier.size(32.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun AppBottomNavPreview() {
    val colorViewModel = remember { ColorViewModel() }
}

/**
 * Draws one bar entry: the icon in a 24.dp box above a single-line label, both using color.
 * indication = null gives no ripple on press. enabled = false only blocks clicks without changing
 * the look, so callers pass a dimmer color themselves.
 */
@Composable
fun MyNavigationBarItem(
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    icon: @Composable () -> Unit,
    label: String,
    spacing: Int = 0,
    enabled: Boolean = true,
    color: Color,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
) {
    Column(
        modifier
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = onClick
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(Modifier.size(24.dp), contentAlignment = Alignment.Center) {
            // Supplies color through the text style, so icons drawn as text pick it up; painter
            // icons like the ones passed above are colored by their own tint.
            ProvideTextStyle(
                MaterialTheme.typography.bodySmall.copy(color = color)
            ) {
                icon()
            }

        }
        // spacing is in dp; the default 0 puts the label directly under the icon box.
        Spacer(Modifier.height(spacing.dp))
        // Labels never wrap: a label too wide for its column is cut to one line with an ellipsis,
        // and selected switches its weight to SemiBold.
        Text(
            label, overflow = TextOverflow.Ellipsis, softWrap = false,
            maxLines = 1,
            style = MaterialTheme.typography.bodySmall.copy(
                fontSize = 11.sp,
                fontWeight = (if (selected) FontWeight.SemiBold
                else FontWeight.Normal),
                color = color
            )
        )
    }
}
