/*
 * Shows a quick voice-recording screen that switches on the recording state held by an
 * activity-scoped RecordingViewModel. While that state is IDLE it shows a start screen whose
 * button first asks for the microphone permission and only then starts recording. Any other state
 * shows the in-progress view, with elapsed and remaining time collected from the view model and
 * formatted by formatTimeSeconds. The in-progress view and CircleIconButton hold no state and only
 * pass clicks back up as callbacks. A remembered flag shared with the permission callback shows a
 * dialog that leads to the system permission settings after a permanent denial.
 */
package com.dorribex.flutter_app.ui.screens.quickadd

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.dorribex.extensions.findActivity
import com.dorribex.flutter_app.MainActivity
import com.dorribex.flutter_app.navigation.ComposeNavController
import com.dorribex.flutter_app.ui.dialog.CustomPermissionDialog
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import com.dorribex.flutter_app.ui.viewmodels.RecordingState
import com.dorribex.flutter_app.ui.viewmodels.RecordingViewModel
import com.dorribex.flutter_app.ui.viewmodels.formatTimeSeconds
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * The view model is keyed to the hosting MainActivity rather than to this composable, so the same
 * recording outlives this screen and is shared with other screens using that owner; the cast
 * throws if the activity found from the context is some other class.
 */
@Composable
fun QuickVoiceRecordContent(
    model: RecordingViewModel = koinViewModel(
        viewModelStoreOwner = (LocalContext.current.findActivity() as MainActivity)
    ),
    controller:ComposeNavController = koinInject()
) {
    // Each collected flow triggers recomposition on every emission, so the timer texts update as
    // the view model ticks.
    val recordingState by model.recordingState.collectAsState()
    val remainingTimeSec by model.remainingTimeSec.collectAsState()
    val elapsedTimeSec by model.elapsedTimeSec.collectAsState()
    val context = LocalContext.current

    // Kept in remember so the flag survives recomposition, and written from the permission
    // callback outside composition to make the dialog appear.
    val showPermissionDialog = remember { mutableStateOf(false) }
    // Both buttons clear the flag first so the dialog closes; only confirm then opens the
    // permission settings page for RECORD_AUDIO.
    if (showPermissionDialog.value) {
        CustomPermissionDialog(
            onDismiss ={
                showPermissionDialog.value=false
            },
            onConfirm = {
                showPermissionDialog.value=false
                XXPermissions.startPermissionActivity(context, Permission.RECORD_AUDIO)
            }
        )
    }

    // IDLE is the only state that shows the start screen; RECORDING, PAUSED and FINISHED all fall
    // through to the in-progress view.
    when (recordingState) {
        RecordingState.IDLE -> {
            QuickVoiceStart(
                onStartClick = {
                    // Starts recording once granted; a permanent denial offers the settings dialog
                    val permissionCallback = object : OnPermissionCallback {
                        // Recording starts only when every requested permission was granted; a
                        // partial grant leaves the state IDLE.
                        override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                            if (allGranted) model.startRecording()
                        }

                        // An ordinary denial does nothing, so the user can tap start again and get
                        // the system prompt again.
                        override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                            if (doNotAskAgain) showPermissionDialog.value = true
                        }
                    }
                    XXPermissions.with(context)
                        .permission(Permission.RECORD_AUDIO)
                        .request(permissionCallback)
                },
            )
        }
        else -> {
            // The pause button toggles: in RECORDING it pauses, and in any other state reaching
            // this branch it resumes. Finishing stops the recording before navigateBack and
            // navigateTo run, so the recording is already stopped when the recording-result route
            // is requested.
            RecordingInProgressView(
                recordingState = recordingState,
                elapsedTime = formatTimeSeconds(elapsedTimeSec),
                remainingTime = formatTimeSeconds(remainingTimeSec),
                onPauseClick = {
                    if (recordingState == RecordingState.RECORDING) model.pauseRecording()
                    else model.resumeRecording()
                },
                onCancelClick = { model.deleteRecording() },
                onFinishClick = { model.stopRecording();controller.navigateBack();controller.navigateTo("ai/recording-result") }
            )
        }
    }
}

/**
 * Shows a fixed zero clock and a fixed hint instead of live values, since no recording exists yet;
 * the only action is passed in through onStartClick.
 */
@Composable
fun QuickVoiceStart(
    onStartClick: () -> Unit
) {
    // The theme colour comes from a composition-local view model and is collected as state, so a
    // theme change recolours this screen.
    val colorViewModel = LocalColorViewModel.current
    val themeColor by colorViewModel.currentThemeColor.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(themeColor.commonBgZ1Color)
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "录音",
            color = themeColor.commonLevel1BaseColor,
            fontSize = 18.sp
        )

        Spacer(modifier = Modifier.height(56.dp))

        Text(
            text = "00:00:00",
            color = themeColor.commonLevel1BaseColor,
            fontSize = 40.sp,
            fontFamily = FontFamily.Monospace
        )

        Spacer(modifier = Modifier.height(16.dp))

        Text(
            text = "准备录音 (上限60分钟)",
            color = themeColor.commonLevel3BaseColor,
            fontSize = 16.sp
        )

        Spacer(modifier = Modifier.height(48.dp))

        // The start button uses a fixed 88dp circle in the theme's red with a 48dp icon, both
        // larger than CircleIconButton's 64dp default.
        Button(
            onClick = onStartClick,
            modifier = Modifier.size(88.dp),
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(containerColor = themeColor.dorribexRed)
        ) {
            Icon(
                Icons.Filled.PlayArrow,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.size(48.dp)
            )
        }


    }
}

/**
 * Stateless: it renders only the state and strings it receives and reports each tap through its
 * three callbacks, leaving every decision to the caller.
 */
@Composable
fun RecordingInProgressView(
    recordingState: RecordingState,
    elapsedTime: String,
    remainingTime: String,
    onPauseClick: () -> Unit,
    onCancelClick: () -> Unit,
    onFinishClick: () -> Unit
) {
    val colorViewModel = LocalColorViewModel.current
    val themeColor by colorViewModel.currentThemeColor.collectAsState()
    // The when is used as an expression and has to cover every RecordingState, so a new state
    // needs a label here; the IDLE label is never shown from QuickVoiceRecordContent, which routes
    // IDLE to the start screen.
    val statusText = when (recordingState) {
        RecordingState.IDLE -> "准备录音"
        RecordingState.RECORDING -> "正在录音"
        RecordingState.PAUSED -> "录音暂停"
        RecordingState.FINISHED -> "录音完成"
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(themeColor.commonBgZ1Color)
            .padding(16.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = statusText,
                color = themeColor.commonLevel1BaseColor,
                fontSize = 18.sp
            )

            Spacer(modifier = Modifier.height(56.dp))

            Text(
                text = elapsedTime,
                color = themeColor.commonLevel1BaseColor,
                fontSize = 40.sp,
                fontFamily = FontFamily.Monospace
            )

            Spacer(modifier = Modifier.height(8.dp))

            // The monospace font keeps each digit the same width, so the line does not shift as
            // the remaining time counts down.
            Text(
                text = "剩余时间 $remainingTime",
                color = themeColor.commonLevel3BaseColor,
                fontSize = 16.sp,
                fontFamily =FontFamily.Monospace
            )

            Spacer(modifier = Modifier.height(48.dp))

            Row(
                horizontalArrangement = Arrangement.spacedBy(40.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Cancel and finish have no enabled flag, so they stay active in every state,
                // FINISHED included.
                CircleIconButton(
                    onClick = onCancelClick,
                    icon = Icons.Default.Close,
                    iconColor = themeColor.commonRed1Color,
                    containerColor = Color(0x20E57373)
                )

                // Shows a pause icon only while RECORDING and a play icon otherwise; the button is
                // disabled once the state is FINISHED, so the toggle cannot resume a finished
                // recording.
                CircleIconButton(
                    onClick = onPauseClick,
                    icon = if (recordingState == RecordingState.RECORDING) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    iconColor = themeColor.commonWhite1Color,
                    containerColor = Color(0xFFFFA726),
                    size = 80.dp,
                    enabled = recordingState != RecordingState.FINISHED
                )

                CircleIconButton(
                    onClick = onFinishClick,
                    icon = Icons.Default.Check,
                    iconColor = Color(0xFF4CAF50),
                    containerColor = Color(0x2081C784)
                )
            }


        }

        // Drawn in the Box on top of the column and pinned to the bottom centre. The modifier
        // order matters: the first padding leaves a 12dp gap outside the rounded background, and
        // the second padding sits inside it around the icon and text.
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 12.dp)
                .background(themeColor.commonGray6Color, RoundedCornerShape(16.dp))
                .padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 16dp circular gray background behind the arrow icon forms a small round badge.
            Icon(
                imageVector = Icons.Default.KeyboardArrowDown,
                contentDescription = null,
                modifier = Modifier
                    .size(16.dp)
                    .background(themeColor.commonGray3Color, CircleShape),
                tint = themeColor.commonWhite1Color
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "可退出, 支持后台录音",
                color = themeColor.commonLevel2BaseColor,
                fontSize = 12.sp
            )
        }
    }
}


/**
 * Draws a circular button with the icon at half the button's size, for example 64dp gives a 32dp
 * icon and 80dp gives 40dp. Content padding is set to zero because the default button padding
 * would crowd the icon inside such a small circle.
 */
@Composable
fun CircleIconButton(
    onClick: () -> Unit,
    icon: ImageVector,
    iconColor: Color,
    containerColor: Color,
    size: Dp = 64.dp,
    enabled: Boolean = true
) {
    Button(
        onClick = onClick,
        modifier = Modifier.size(size),
        shape = CircleShape,
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(containerColor = containerColor),
        contentPadding = PaddingValues(0.dp)
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = iconColor,
            modifier = Modifier.size(size / 2)
        )
    }
}
