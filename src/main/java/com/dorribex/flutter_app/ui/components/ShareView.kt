/*
 * Renders a share sheet that offers four ways to send a ShareOutEntity: copy its link, share it to
 * WeChat in one of two target scenes, or hand it to the system share chooser. ShareView builds one
 * click handler per option and passes each to ShareViewBtn, which draws an icon above a label.
 * Every handler that completes its action ends by calling hideSheet on the app view model. The
 * WeChat handlers load a thumbnail on the IO dispatcher first and then call the SDK from the
 * composition's coroutine scope.
 */
package com.dorribex.flutter_app.ui.components

import android.content.Intent
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorribex.core.sdk.WxSdkManager
import com.dorribex.flutter_app.R
import com.dorribex.flutter_app.ui.viewmodels.LocalAppViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import com.dorribex.models.ShareOutEntity
import com.dorribex.models.ShareType
import com.dorribex.utils.ImageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ToastUtils

@Composable
fun ShareView(shareEntity: ShareOutEntity){
    val context = LocalContext.current
    val vm = LocalColorViewModel.current
    // Collected as state, so a theme change recomposes the sheet and recolours the title and all
    // four labels.
    val themeColor = vm.currentThemeColor.collectAsState()
    val clipboardManager = LocalClipboardManager.current
    val AppViewModel = LocalAppViewModel.current
    // Tied to this composition, so a WeChat share still loading its thumbnail is cancelled if the
    // sheet leaves the screen.
    val scope = rememberCoroutineScope()
    Column (
        modifier = Modifier
            .padding(8.dp)
    ){
        Text(
            text = "分享至",
            modifier = Modifier
                .padding(),
            color = themeColor.value.commonLevel1BaseColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )
        Spacer(modifier = Modifier.height(6.dp))
        // Absolute spacing keeps the buttons in the same left-to-right order even under a
        // right-to-left layout direction.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Absolute.SpaceAround,
            verticalAlignment = Alignment.Top
        ){
            // Each handler is remembered against the values it captures, so ShareViewBtn receives
            // the same lambda across recompositions until one of those keys changes.
            val shareUrl = remember(shareEntity, clipboardManager, context, AppViewModel) {
                {
                    // With a null url nothing happens at all: there is no toast, and the sheet
                    // stays open.
                    if (shareEntity.url != null) {
                        clipboardManager.setText(AnnotatedString(shareEntity.url))
                        ToastUtils.showToast(context, "复制成功")
                        AppViewModel.hideSheet()
                    }
                }
            }
            ShareViewBtn("复制链接", R.drawable.share_copy,themeColor.value.commonLevel1BaseColor, shareUrl)
            val shareWechat = remember(context, shareEntity, scope, AppViewModel) {
                {
                    if (!WxSdkManager.isInstalled()) {
                        ToastUtils.showToast(context, "请先安装微信")
                    } else {
                        // Only SHARE_LINK entities are shared. For any other share type the click
                        // does nothing and the sheet stays open.
                        if (shareEntity.shareType == ShareType.SHARE_LINK) {
                            scope.launch {
                                val thumb = withContext(Dispatchers.IO) {
                                    // A null icon url is passed on as an empty string, so
                                    // urlToThumbBitmap must cope with that input.
                                    ImageUtils.urlToThumbBitmap(shareEntity.shareIconUrl ?: "")
                                }
                                // This call runs back on the scope's dispatcher after the IO block
                                // returns. Null url, title and content become empty strings rather
                                // than skipping the share.
                                WxSdkManager.shareWebPage(
                                    url = shareEntity.url ?: "",
                                    title = shareEntity.title ?: "",
                                    description = shareEntity.content ?: "",
                                    thumb = thumb,
                                    targetScene = 0,
                                )
                                // The sheet closes only after shareWebPage returns, and never if
                                // the thumbnail load throws.
                                AppViewModel.hideSheet()
                            }
                        }
                    }
                }
            }
            ShareViewBtn(
                "微信", R.drawable.share_wechat,
                themeColor.value.commonLevel1BaseColor, shareWechat
            )
            // This handler is identical to shareWechat except that it passes targetScene 1 instead
            // of 0.
            val shareMoments = remember(context, shareEntity, scope, AppViewModel) {
                {
                    if (!WxSdkManager.isInstalled()) {
                        ToastUtils.showToast(context, "请先安装微信")
                    } else {
                        if (shareEntity.shareType == ShareType.SHARE_LINK) {
                            scope.launch {
                                val thumb = withContext(Dispatchers.IO) {
                                    ImageUtils.urlToThumbBitmap(shareEntity.shareIconUrl ?: "")
                                }
                                WxSdkManager.shareWebPage(
                                    url = shareEntity.url ?: "",
                                    title = shareEntity.title ?: "",
                                    description = shareEntity.content ?: "",
                                    thumb = thumb,
                                    targetScene = 1,
                                )
                                AppViewModel.hideSheet()
                            }
                        }
                    }
                }
            }
            ShareViewBtn(
                "朋友圈", R.drawable.share_timeline,
                themeColor.value.commonLevel1BaseColor, shareMoments
            )
            val shareOther = remember(shareEntity, context, AppViewModel) {
                {
                    // Only the title and url are sent, as plain text. content and shareIconUrl are
                    // not included.
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_SUBJECT, shareEntity.title ?: "")
                        putExtra(Intent.EXTRA_TEXT, shareEntity.url ?: "")
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    // The chooser lets the user pick any app that accepts text/plain. hideSheet
                    // runs right after the chooser is launched, not after the user picks a target.
                    context.startActivity(
                        Intent.createChooser(intent, "分享到")
                    )
                    AppViewModel.hideSheet()
                }
            }
            ShareViewBtn("更多", R.drawable.share_more,themeColor.value.commonLevel1BaseColor, shareOther)
        }
    }
}

/**
 * Draws one share option as a clickable column with a 56dp rounded icon above a label.
 */
@Composable
fun ShareViewBtn(
    text: String,
    @DrawableRes id: Int,
    backgroundColor: Color,
    onClick: () -> Unit
) {
    // clickable is applied before padding, so the 4dp padding is part of the touch area.
    Column(
        modifier = Modifier
            .clickable(
                onClick = onClick
            )
            .padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(id),
            contentDescription = text,
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(8.dp)),
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = text,
            color = backgroundColor,
            fontSize = 12.sp
        )
    }
}
