/*
 * Shows the result page after an audio recording by reading the theme, current space, recording
 * file path, elapsed seconds and AI processing state as Compose state. It passes them to
 * AIResultView through a RecordingResultConfiguration of type AUDIO. The system back key and the
 * top bar icon share one handler. When the AI state is Idle it pops the screen; otherwise it only
 * resets the state to Idle, so leaving from a non-Idle state takes two presses. Done resets the
 * recording view model before popping, so the next recording starts from a cleared state.
 */
package com.dorribex.flutter_app.ui.screens.quickadd

import androidx.compose.material3.Text
import com.dorribex.core.theme.ThemeColor
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import com.dorribex.core.repository.SpaceRepository
import com.dorribex.core.repository.DorribexHttpRepository
import com.dorribex.extensions.findActivity
import com.dorribex.extensions.navBarPadding
import com.dorribex.flutter_app.MainActivity
import com.dorribex.flutter_app.ui.screens.quickadd.viewmodel.AIResultViewModel
import com.dorribex.flutter_app.ui.viewmodels.FeaturesViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import com.dorribex.flutter_app.ui.viewmodels.RecordingViewModel
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject

/**
 * The recording and features view models are scoped to the activity rather than this destination,
 * so the path and duration recorded on an earlier screen are still available here. The cast to
 * MainActivity throws if the screen is hosted by any other activity.
 */
@Composable
fun RecordingResultScreen(
    navController: NavHostController,
    aiResultViewModel: AIResultViewModel,
    repository: SpaceRepository = koinInject(),
    // 录音视图模型
    recordingViewModel: RecordingViewModel = koinViewModel<RecordingViewModel>(viewModelStoreOwner = LocalContext.current.findActivity() as MainActivity),
    featuresViewModel: FeaturesViewModel = koinViewModel<FeaturesViewModel>(viewModelStoreOwner = LocalContext.current.findActivity() as MainActivity),
    dorribexHttpRepository: DorribexHttpRepository = koinInject(),
) {

    // 获取主题颜色控制器
    val colorViewModel = LocalColorViewModel.current
    // Each collected value triggers recomposition when it changes, so the back callback and the
    // configuration below always see the latest snapshot.
    val currentTheme by colorViewModel.currentThemeColor.collectAsState()
    // 当前空间
    val space by repository.currentSpace.collectAsState()
    // 录音文件路径状态
    val recordingPath by recordingViewModel.audioFilePath.collectAsState()
    // 录音时长（秒）
    val elapsedTimeSec by recordingViewModel.elapsedTimeSec.collectAsState()
    // AI处理状态
    val aiState by aiResultViewModel.aiState.collectAsState()

    // 监听 savedStateHandle 变化
    val currentBackStackEntry = navController.currentBackStackEntry
    // Re-runs whenever a recomposition observes a different back stack entry, for example after
    // another destination writes a choice and pops back to this one.
    LaunchedEffect(currentBackStackEntry) {
        val handle = currentBackStackEntry?.savedStateHandle
        // Without this key nothing happens, so the last selected page in the AI view model keeps
        // its previous value.
        if (handle?.contains("selected_page") == true) {
            val selectedPage = handle.get<String>("selected_page")
            selectedPage?.let {
                // 更新目标页面并清理标记
                aiResultViewModel.setLastSelectPage(it) // 记录返回选择的page
                // Removing the key consumes the selection, so a later run of the effect for the
                // same entry does not apply it a second time.
                handle.remove<String>("selected_page")
            }
        }
    }

    // 完成按钮点击事件
    val onDoneClickCallBack: () -> Boolean = {
        // 重置录音状态
        recordingViewModel.reset()
        // 返回上一页
        navController.popBackStack()
    }

    // 返回按钮回调
    val onBackPress: () -> Unit = {
        // 如果AI处理状态是Idle则直接返回
        if (aiState == AIProcessingState.Idle) {
            // 返回上一页
            navController.popBackStack()
        } else {
            // 重置AI处理状态
            aiResultViewModel.setAIState(AIProcessingState.Idle)
        }
    }
    // 添加返回键回调
    BackHandler(onBack = onBackPress)

    // 页面背景色
    val commonBgZ1Color = currentTheme.commonBgZ1Color

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { RecordingResultTitle(currentTheme) },
                navigationIcon = {
                    RecordingResultNavigationIcon(
                        onBackPress = onBackPress,
                        currentTheme = currentTheme
                    )
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = currentTheme.commonBgZ1Color
                )
            )
        },
        containerColor = currentTheme.commonBgZ1Color,
        contentColor = commonBgZ1Color
    ) { innerPadding ->
        val context = LocalContext.current
        // 使用 Column，不允许滑动
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .navigationBarsPadding()
                .navBarPadding()
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 录音结果配置
            val aiViewModelBase = RecordingResultConfiguration(
                context = context,
                contentUri = recordingPath,
                duration = elapsedTimeSec,
                space = space,
                featuresViewModel = featuresViewModel,
                dorribexHttpRepository = dorribexHttpRepository,
                aiResultType = AIResultType.AUDIO
            )

            // The configuration is rebuilt on every recomposition, so a change in path, duration
            // or space reaches AIResultView immediately. The Boolean returned by popBackStack is
            // ignored here.
            AIResultView(
                navController = navController,
                config = aiViewModelBase,
                aiResultViewModel = aiResultViewModel,
                onDone = {
                    onDoneClickCallBack()
                },
            )
        }
    }
}

@Composable
fun RecordingResultTitle(currentTheme: ThemeColor) {
    // The title is a fixed string drawn in the theme's level-one base color.
    Text(text = "录音记录", color = currentTheme.commonLevel1BaseColor)
}

/**
 * Delegates to AIResultBackIcon with the same callback given to BackHandler, so tapping the icon
 * behaves exactly like the system back key.
 */
@Composable
fun RecordingResultNavigationIcon(onBackPress: () -> Unit, currentTheme: ThemeColor) = AIResultBackIcon(onBackPress, currentTheme)
