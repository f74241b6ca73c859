/*
 * Draws a screen that lists every AppEnv entry as a tappable card and marks the chosen one with a
 * check icon. The choice lives only in remembered state, seeded from the env parameter, until the
 * top bar's check action saves it through environment.saveEnv. After saving, that action finishes
 * the Activity and removes all of the app's tasks. All colors come from the theme flow of the
 * ColorViewModel supplied through LocalColorViewModel. The preview loads the Koin module so that
 * koinInject can resolve AppEnvironment, then provides its own ColorViewModel.
 */
package com.dorribex.flutter_app.ui.screens

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.dorribex.di.appModule
import com.dorribex.flutter_app.config.AppEnv
import com.dorribex.flutter_app.config.AppEnvironment
import com.dorribex.flutter_app.ui.viewmodels.ColorViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import org.koin.compose.koinInject
import org.koin.core.context.loadKoinModules

/**
 * ç¯å¢ƒé€‰æ‹©é¡µé¢ï¼Œç”¨äºåˆ‡æ¢åº”ç”¨çš„è¿è¡Œç¯å¢ƒã€‚
 * ç”¨æˆ·å¯ä»¥é€‰æ‹©ä¸åŒçš„ç¯å¢ƒï¼Œå¹¶é€šè¿‡ç‚¹å‡»ç¡®è®¤æŒ‰é’®ä½¿æ›´æ”¹ç”Ÿæ•ˆã€‚
 * 
 * @param controller å¯¼èˆªæ§åˆ¶å™¨ï¼Œç”¨äºé¡µé¢è·³è½¬
 * @param env å½“å‰é€‰ä¸­çš„ç¯å¢ƒï¼ˆé»˜è®¤ä¸ºå¼€å‘ç¯å¢ƒï¼‰
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EnvScreen(
    controller: NavHostController,
    env: AppEnv = AppEnv.DEV,
    environment: AppEnvironment = koinInject()
) {
    // è·Ÿè¸ªå½“å‰é€‰ä¸­çš„ç¯å¢ƒ
    val selectedEnv = remember { mutableStateOf(env) }
    // Read from the composition local, so a caller must supply it with CompositionLocalProvider,
    // as the preview at the end of the file does.
    val colorViewModel = LocalColorViewModel.current
    // collectAsState makes this composable recompose whenever currentThemeColor emits; every color
    // below reads themeColor.value, so all of them switch together.
    val themeColor = colorViewModel.currentThemeColor.collectAsState()
    // Used only by the confirm action; the Activity check there means that when this context is
    // not an Activity, the choice is saved but nothing is closed.
    val context = LocalContext.current
    
    // æ„å»ºé¡µé¢UIï¼ŒåŒ…å«å¯¼èˆªæ å’Œå†…å®¹åŒºåŸŸ
    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = { controller.popBackStack() }) {
                        // The back arrow only pops the back stack, so any selection made on this
                        // screen is dropped unsaved.
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = "è¿”å›"
                        )
                    }
                },
                actions = {
                    IconButton(onClick = {
                        environment.saveEnv(selectedEnv.value)
                        // å…³é—­åº”ç”¨
                        if (context is android.app.Activity) {
                            // saveEnv runs before this call, so the selection is persisted before
                            // the Activity begins tearing down.
                            context.finish()
                            // ç§»é™¤ä»»åŠ¡
                            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
                            // appTasks lists only this app's tasks; calling finishAndRemoveTask on
                            // each one ends them and also clears them from the recents list, not
                            // just the current Activity.
                            activityManager.appTasks.forEach { task ->
                                task.finishAndRemoveTask()
                            }
                        }
                    }) {
                        // The selection is only ever persisted from this action; tapping a card
                        // changes nothing but local state.
                        Icon(Icons.Default.Check, contentDescription = "ç¡®å®š")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = themeColor.value.commonBgColor, // å®¹å™¨é¢œè‰²ï¼ˆèƒŒæ™¯é¢œè‰²ï¼‰
                    titleContentColor = MaterialTheme.colorScheme.primary, // æ ‡é¢˜æ–‡æœ¬/å›¾æ ‡é¢œè‰²ï¼ˆæ˜¾ç¤ºåœ¨å®¹å™¨ä¹‹ä¸Šï¼‰
                )
            )
        },
        containerColor = themeColor.value.commonBgZ1Color
    ) { innerPadding ->
        // åˆ›å»ºå†…å®¹åŒºåŸŸï¼Œè®¾ç½®å†…è¾¹è·å¹¶å‚ç›´æ’åˆ—ç¯å¢ƒé€‰é¡¹
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .padding(16.dp)
        ) {
            // å¾ªç¯æ˜¾ç¤ºæ‰€æœ‰å¯ç”¨ç¯å¢ƒé€‰é¡¹
            AppEnv.entries.forEach { env ->
                Card(
                    modifier = Modifier
                        .fillMaxWidth() // æ¯ä¸ªå¡ç‰‡éƒ½æ‹‰ä¼¸å¡«å……å¯ç”¨å®½åº¦
                        .padding(vertical = 8.dp) // åœ¨å¡ç‰‡å‘¨å›´æ·»åŠ å‚ç›´å†…è¾¹è·
                        .clickable {
                            // å½“ç”¨æˆ·ç‚¹å‡»æ—¶ï¼Œå°†é€‰ä¸­çš„ç¯å¢ƒæ›´æ–°ä¸ºå½“å‰ç¯å¢ƒ
                            selectedEnv.value = env
                        },
                    colors =
                        if (selectedEnv.value == env) {
                            // Both branches read selectedEnv.value, so tapping a card triggers
                            // recomposition and moves the darker container to the card that was
                            // tapped.
                            CardDefaults.cardColors(containerColor = themeColor.value.commonGray5Color) // é€‰ä¸­åçš„é¢œè‰²
                        } else {
                            // Every card that is not selected uses this lighter container.
                            CardDefaults.cardColors(containerColor = themeColor.value.commonGray6Color) // é»˜è®¤é¢œè‰²
                        }
                )
                {
                    // The name column below has weight 1f and takes all width left over, which
                    // pushes the optional check icon to the row's end edge.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp), // ã€ğŸªã€‘åœ¨è¡Œçš„å†…éƒ¨æ·»åŠ å†…è¾¹è·ï¼Œä½¿å†…å®¹é—´çš„é—´è·æ›´å‡åŒ€
                        verticalAlignment = Alignment.CenterVertically, // å‚ç›´æ–¹å‘ä¸Šå±…ä¸­æ’åˆ—å­ç»„ä»¶
                        horizontalArrangement = Arrangement.SpaceBetween // æ°´å¹³æ–¹å‘å°†å­ç»„ä»¶åœ¨ä¸¤ä¾§å°½å¯èƒ½æ‹‰å¼€ï¼Œä½¿ä¸­é—´çš„é—´éš™å‡åŒ€
                    ) {
                        // æ˜¾ç¤ºç¯å¢ƒåç§°
                        Column(modifier = Modifier.weight(1f)) {
                            // Inside this loop, env is the lambda parameter and shadows the
                            // function's env parameter, so it always refers to the entry being
                            // drawn, not the initial selection.
                            Text(
                                text = env.envName,
                                style = MaterialTheme.typography.bodyLarge,
                                color = themeColor.value.commonGray3Color,  // æ·±ç°
                            )
                            // A 4 dp gap separates the name line from the hint line beneath it.
                            Spacer(modifier = Modifier.height(4.dp))
                            // æ˜¾ç¤ºæ—§æˆ–æ–°ç‰ˆæœ¬åˆ‡æ¢æç¤º
                            Text(
                                text = when (env) {
                                    // Only PROD gets a hint built from its envName; every other
                                    // entry shows the same fixed English text.
                                    AppEnv.PROD -> "æ—§ç‰ˆ: åˆ‡æ¢" + env.envName + "ç¯å¢ƒ"
                                    else -> "System Default: Auto Theme"
                                },
                                style = MaterialTheme.typography.bodyMedium,
                                color = themeColor.value.commonGray3Color,  // æ·±ç°
                            )
                        }

                        // å¦‚æœå½“å‰å¡ç‰‡ä¸ºé€‰ä¸­çŠ¶æ€ï¼Œåˆ™æ˜¾ç¤ºå‹¾é€‰å›¾æ ‡
                        if (selectedEnv.value == env) {
                            // Enum entries are equal only to themselves, and selectedEnv always
                            // holds one AppEnv, so exactly one card shows this icon at a time.
                            Icon(
                                imageVector = Icons.Default.Check, // ç¡®è®¤å›¾æ ‡ï¼ˆå‹¾é€‰æ ‡è®°ï¼‰
                                contentDescription = "é€‰ä¸­",
                                tint = MaterialTheme.colorScheme.primary // ä½¿ç”¨ä¸»è‰²è°ƒè¿›è¡Œç€è‰²
                            )
                        }
                    }
                }
            }
            
            // The click handler throws a RuntimeException that nothing here catches, so it
            // propagates out of the click and ends the app process.
            Button(
                onClick = {
                    // æŠ›å‡ºå´©æºƒå¼‚å¸¸äº‹ä»¶
                    throw RuntimeException("Test crash button clicked!")
                },
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            ) {
                // The red label sets this button apart from the environment cards above it.
                Text(
                    text = "å´©æºƒæŒ‰é’®æµ‹è¯•",
                    color = Color.Red
                )
            }
        }
    }
}

/**
 * ç”¨äºæµ‹è¯•å’Œå¼€å‘ç›®çš„çš„ç¯å¢ƒé€‰æ‹©é¡µé¢é¢„è§ˆå‡½æ•°
 */
@Preview(showBackground = true)
@Composable
fun EnvScreenPreview() {
    // åœ¨é¢„è§ˆä¸‹å¸ƒå±€Koinæ¨¡å—
    loadKoinModules(appModule)

    // Add CompositionLocalProvider for the preview
    // Mock ViewModel for preview
    val colorViewModel = ColorViewModel()
    // In a preview, rememberNavController gives a controller that isn't wired to a real graph, so
    // popBackStack has no destination to return to.
    val navController = rememberNavController()
    // This provider is what lets LocalColorViewModel.current resolve inside EnvScreen.
    CompositionLocalProvider(LocalColorViewModel provides colorViewModel) {
        // Relies on the defaults: env starts as AppEnv.DEV, and environment comes from koinInject,
        // which needs appModule to be loaded first, as done above.
        EnvScreen(navController)
    }
}
