/*
 * Shows a compact recording status bar; tapping the bar opens the voice-record screen and passes
 * the current route as a source query parameter. The bar reads recordingState, elapsedTimeSec and
 * remainingTimeSec from a RecordingViewModel tied to the hosting MainActivity, and reads theme
 * colours from LocalColorViewModel. Each private composable collects only the flows it needs. A
 * pulsing dot shows the state. A text column shows a state title and the formatted elapsed time. A
 * toggle icon starts, pauses or resumes recording through the view model, and toggleIcon hides
 * that icon once recording is finished.
 */
package com.dorribex.flutter_app.ui.screens.quickadd

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.kyant.capsule.ContinuousRoundedRectangle
import com.dorribex.extensions.findActivity
import com.dorribex.flutter_app.MainActivity
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import com.dorribex.flutter_app.ui.viewmodels.RecordingState
import com.dorribex.flutter_app.ui.viewmodels.RecordingViewModel
import com.dorribex.flutter_app.ui.viewmodels.formatTimeSeconds
import org.koin.androidx.compose.koinViewModel

/**
 * The default model uses the activity as its ViewModelStoreOwner, so any screen that resolves it
 * with the same owner gets the same recording instance. The cast fails at runtime unless the
 * hosting activity is a MainActivity.
 */
@Composable
fun RecordingControlBar(
    navHostController: NavHostController,
    model: RecordingViewModel = koinViewModel(viewModelStoreOwner = LocalContext.current.findActivity() as MainActivity)
) {
    val state = model.recordingState.collectAsState()
    val theme = LocalColorViewModel.current.currentThemeColor.collectAsState()

    // Modifier order matters here. The shadow is drawn first, then clip limits the later border,
    // ripple and background to the rounded shape.
    val commonModifier = Modifier
        .fillMaxWidth()
        .shadow(1.dp, ContinuousRoundedRectangle(24.dp))
        .clip(ContinuousRoundedRectangle(24.dp)) // Apply clip to the container
        .border(2.dp, theme.value.commonBgZ1Color, ContinuousRoundedRectangle(24.dp))
    // The route can be null, and interpolation then sends the text "null". For example, tapping on
    // route "home" navigates to "quick-add/voice-record?source=home". Padding comes last, so it
    // insets the content inside the coloured background.
    val modifier = commonModifier
        .clickable(onClick = {
            // 获取当前路由以记录来源
            val route = navHostController.currentBackStackEntry?.destination?.route
            navHostController.navigate("quick-add/voice-record?source=$route")
        })
        .background(theme.value.navBarColor)
        .padding(horizontal = 8.dp, vertical = 1.dp)

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            RecordingIndicator(state.value)
            // A weight of 1f gives the text column all leftover width, which pushes the control
            // buttons to the end of the row.
            RecordingInfo(model, Modifier.weight(1f))
            ControlButtons(model = model, onShowDetail = {})
        }
    }
}

@Composable
private fun RecordingIndicator(state: RecordingState) {
    val infiniteTransition = rememberInfiniteTransition(label = "RecordingIndicatorTransition")
    // The transition always runs, but outside RECORDING the start and target values are both 1f,
    // so the dot stays at full size. While recording it grows to 1.2 over 800 ms and shrinks back,
    // because the repeat mode is Reverse.
    val scale = infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = if (state == RecordingState.RECORDING) 1.2f else 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 800),
            repeatMode = RepeatMode.Reverse
        ),
        label = "RecordingIndicatorScale"
    )

    val theme = LocalColorViewModel.current.currentThemeColor.collectAsState()

    // Each RecordingState maps to one theme colour. The when has no else branch, so adding a new
    // state breaks compilation until it gets a colour here.
    val color = when (state) {
        RecordingState.RECORDING -> theme.value.dorribexRed
        RecordingState.PAUSED -> theme.value.commonYellow1Color
        RecordingState.FINISHED -> theme.value.commonGreen1Color
        RecordingState.IDLE -> theme.value.commonGray4Color
    }

    Box(
        modifier = Modifier
            .size(12.dp)
            .scale(scale.value)
            .clip(CircleShape)
            .background(color)
    )
}

@Composable
private fun RecordingInfo(model: RecordingViewModel, modifier: Modifier = Modifier) {
    val elapsedTimeSec by model.elapsedTimeSec.collectAsState()
    val remainingTimeSec by model.remainingTimeSec.collectAsState()
    val state by model.recordingState.collectAsState()

    // The thresholds are inclusive. While recording, 10 seconds left shows the near-limit warning
    // and 11 seconds shows the normal title. A paused state with 0 or fewer seconds left means the
    // limit stopped the recording.
    val title = when (state) {
        RecordingState.RECORDING -> if (remainingTimeSec <= 10) "即将达到时间上限..." else "正在录音"
        RecordingState.PAUSED -> if (remainingTimeSec <= 0) "已达到60分钟上限" else "已暂停"
        RecordingState.FINISHED -> "录音完成"
        RecordingState.IDLE -> "准备录音（上限60分钟）"
    }

    val theme = LocalColorViewModel.current.currentThemeColor.collectAsState()

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The red colour depends only on remainingTimeSec, not on the state, so any state with no
        // time left shows its title in red.
        Text(
            text = title,
            color = if (remainingTimeSec <= 0) Color.Red else theme.value.commonLevel1BaseColor,
            fontSize = 14.sp,
            fontWeight = androidx.compose.ui.text.font.FontWeight.Medium
        )
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // formatTimeSeconds is defined in the viewmodels package. The monospace font keeps the
            // digits the same width, so the time does not jitter as it ticks.
            Text(
                text = formatTimeSeconds(elapsedTimeSec),
                color = theme.value.commonLevel2BaseColor,
                fontSize = 12.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Normal,
                fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace
            )
        }
    }
}

@Composable
private fun ControlButtons(model: RecordingViewModel, onShowDetail: () -> Unit) {
    val state by model.recordingState.collectAsState()
    val remainingTimeSec by model.remainingTimeSec.collectAsState()
    val theme = LocalColorViewModel.current.currentThemeColor.collectAsState()
    // The icon is recalculated on each recomposition from the latest collected state. A null
    // result removes the toggle button from the row.
    val icon = toggleIcon(state)

    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        icon?.let {
            Icon(
                imageVector = it,
                contentDescription = "Toggle Recording",
                modifier = Modifier
                    .size(28.dp)
                    .clickable {
                        // The click acts on the state collected at the last recomposition. A
                        // paused recording with no time left ignores the tap, so resuming cannot
                        // go past the limit.
                        when (state) {
                            RecordingState.RECORDING -> model.pauseRecording()
                            RecordingState.PAUSED -> {
                                if (remainingTimeSec > 0) model.resumeRecording()
                            }

                            // No icon is shown in FINISHED, so this branch only keeps the when
                            // exhaustive.
                            RecordingState.FINISHED -> {}
                            RecordingState.IDLE -> model.startRecording()
                        }
                    },
                tint = theme.value.commonLevel1BaseColor
            )
        }

        // This clickable sits inside the bar's own clickable. A tap on the chevron goes to
        // onShowDetail and does not start the bar's navigation.
        Icon(
            imageVector = Icons.Default.ChevronRight,
            contentDescription = "Show Detail",
            modifier = Modifier
                .size(20.dp)
                .clickable(onClick = onShowDetail),
            tint = theme.value.commonGray2Color
        )
    }
}

/**
 * Maps each state to the action its tap performs: pause while recording, play while paused, a
 * record dot when idle, and no button when finished.
 */
private fun toggleIcon(state: RecordingState): ImageVector? = when (state) {
    RecordingState.RECORDING -> Icons.Default.Pause
    RecordingState.PAUSED -> Icons.Default.PlayArrow
    RecordingState.FINISHED -> null
    RecordingState.IDLE -> Icons.Default.Circle
}
