/*
 * Shows a full-size quick-create screen: a centered title with a close button, then a scrolling
 * list of four input options (recording, camera, photo, new page). Each time it composes, the
 * screen checks the MOBILE_AI_ADD feature flag to pick the subtitles and rebuilds the option list.
 * Each row is drawn by InputOptionRow, which only renders and reports taps. The screen maps a tap
 * back to that option's InputOptionType and passes it to onAction, while the close button calls
 * onDismiss. Both composables take their colors from LocalColorViewModel's current theme color
 * flow.
 */
package com.dorribex.flutter_app.ui.screens.quickadd

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.kyant.capsule.ContinuousRoundedRectangle
import com.dorribex.di.previewModule
import com.dorribex.extensions.findActivity
import com.dorribex.flutter_app.MainActivity
import com.dorribex.flutter_app.ui.screens.KoinPreview
import com.dorribex.flutter_app.ui.viewmodels.FeatureFlagKey
import com.dorribex.flutter_app.ui.viewmodels.FeaturesViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import org.koin.compose.viewmodel.koinViewModel

// 快速新建：列出录音、拍照、照片、新页面四个选项，点击后交给 onAction 处理
@Composable
fun InputOptionsScreen(
    model: FeaturesViewModel = koinViewModel(viewModelStoreOwner = LocalContext.current.findActivity() as MainActivity),
    onAction: (InputOptionType) -> Unit, onDismiss: () -> Unit = {}
) {
    // Collected as state, so a theme change recomposes the screen with the new colors.
    val colors by LocalColorViewModel.current.currentThemeColor.collectAsState()
    // 开启 AI 功能时，录音、拍照和照片选项显示智能处理相关的描述
    val aiEnable = model.isFeatureEnabled(FeatureFlagKey.MOBILE_AI_ADD)
    // The list is rebuilt on every recomposition. The photo entry tests the negated flag, but it
    // maps the same way as the others: with the flag on it shows the smart-processing text.
    val options = listOf(
        InputOption(InputOptionType.RECORDING, "\uD83C\uDF99\uFE0F", "录音", if (aiEnable) "智能分析并总结录音内容" else "录下此刻灵感"),
        InputOption(InputOptionType.CAMERA, "📷", "拍照", if (aiEnable) "智能识别和处理图片内容" else "定格美好瞬间"),
        InputOption(InputOptionType.PHOTO, "\uD83D\uDDBC\uFE0F", "照片", if (!aiEnable) "寻觅珍藏回忆" else "智能识别和处理图片内容"),
        InputOption(InputOptionType.PAGE, "\uD83D\uDCC4", "新页面", "创建新的页面")
    )
    Column(
        modifier = Modifier
            .background(colors.commonBgZ1Color)
            .fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This header column holds a single child, so its 8.dp spacing has no visible effect.
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // Title and close button share one Box. The title is centered across the full width,
            // so the button does not push it off-center.
            Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
                Text(
                    text = "快速新建",
                    modifier = Modifier.align(Alignment.Center),
                    color = colors.commonLevel1BaseColor,
                    fontSize = 18.sp
                )
                // Without an onDismiss argument the default lambda runs, and the button does
                // nothing.
                IconButton(
                    onClick = { onDismiss() },
                    modifier = Modifier.align(Alignment.CenterEnd)
                ) {
                    Icon(imageVector = Icons.Outlined.Close, contentDescription = null, tint = colors.commonLevel2BaseColor)
                }
            }
        }
        // Adds a fixed 10.dp gap between the header and the list.
        Spacer(modifier = Modifier.height(10.dp))
        // weight(1f) gives the list the height left after the header and spacer, so it scrolls
        // inside the screen.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // LazyColumn keys must be unique. Each InputOptionType may therefore appear only once
            // in options.
            items(options, key = { it.type }) {
                // The row's callback captures this item, so a tap reports its own type rather than
                // its position in the list.
                InputOptionRow(emoji = it.emoji, title = it.title, description = it.description, action = {
                    onAction(it.type)
                })
            }
        }
    }
}

/**
 * A stateless row: an emoji, a bold title over a smaller description, and a trailing arrow. The
 * whole card runs the action when tapped.
 */
@Composable
fun InputOptionRow(
    emoji: String,
    title: String,
    description: String,
    action: () -> Unit
) {
    val colors by LocalColorViewModel.current.currentThemeColor.collectAsState()
    // Modifier order matters here. Clip comes before background and clickable, so the fill and the
    // ripple stay inside the rounded shape. Padding comes after clickable, so the padded area is
    // also tappable.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(ContinuousRoundedRectangle(24.dp))
            .border(
                width = 0.5.dp,
                color = colors.commonLineLightColor,
                shape = ContinuousRoundedRectangle(24.dp)
            )
            .background(colors.navBarColor)
            .clickable(onClick = action)
            .padding(horizontal = 20.dp, vertical = 12.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box {
                Text(
                    text = emoji,
                    fontSize = 24.sp
                )
            }
            // Weight 1f lets the text column take the spare width, which pins the arrow to the
            // right edge.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(0.dp)) {
                Text(
                    text = title,
                    color = colors.commonLevel1BaseColor,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = description,
                    color = colors.commonLevel2BaseColor,
                    fontSize = 13.sp
                )
            }
            // A decorative arrow with no content description; the row's text is what identifies
            // it.
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                contentDescription = null,
                tint = colors.commonLevel4BaseColor
            )
        }
    }
}


@Preview(showBackground = true)
@Composable
fun InputOptionRowPreview() {
    // Passes previewModule to KoinPreview with an empty content lambda.
    KoinPreview(previewModule) {
    }
}
