/*
 * Shows a consent flow over a dimmed full-screen backdrop. PrivacyPolicyPage keeps a remembered
 * ViewState and switches between AgreementDialog and ExitGuideDialog. Declining moves to the exit
 * guide, which either finishes the hosting Activity or goes back to the agreement. Agreeing only
 * calls setReadPolicy on the view model. The agreement body comes from agreementAnnotatedString,
 * where "URL" string annotations mark the two link spans; a tap is mapped through the saved text
 * layout to a character offset, and the URL annotated there is opened with an ACTION_VIEW intent.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorribex.flutter_app.ui.viewmodels.LocalAppViewModel
import timber.log.Timber

@Composable
fun PrivacyPolicyPage() {
    // Starts on Agreement. Plain remember keeps the value across recompositions but not across
    // Activity recreation, so a rotation shows the agreement again even if the exit guide was
    // open.
    val viewState = remember { mutableStateOf<ViewState>(ViewState.Agreement) }
    val ctx = LocalContext.current
    // onAgree changes nothing in viewState, so this page never hides itself; any dismissal after
    // agreeing must come from whatever reacts to setReadPolicy.
    val model = LocalAppViewModel.current
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4f)),
        contentAlignment = Alignment.Center
    ) {
        // Reading viewState.value here subscribes this scope, so assigning it in the callbacks
        // below recomposes the Box and swaps one dialog for the other.
        when (viewState.value) {
            is ViewState.Agreement ->
                AgreementDialog(
                    onAgree = { model.setReadPolicy(ctx, true) },
                    onDisagree = { viewState.value = ViewState.ExitGuide },
                    onLinkClick = {
                        Timber.e("click here $it")
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
                        if (intent.resolveActivity(ctx.packageManager) != null) {
                            // Launching only when resolveActivity finds a handler avoids
                            // ActivityNotFoundException; if no app handles the link, the tap does
                            // nothing.
                            ctx.startActivity(intent)
                        }
                    }
                )
            is ViewState.ExitGuide ->
                ExitGuideDialog(
                    onExit = { (ctx as? Activity)?.finish() },
                    onViewAgreement = { viewState.value = ViewState.Agreement }
                )
        }
    }
}

/**
 * White rounded card with a title, a tappable body and a row of two buttons. Padding is applied
 * before fillMaxWidth(0.9f), so on a 400dp-wide screen the card gets 0.9 × (400 − 80) = 288dp.
 */
@Composable
fun AgreementDialog(onAgree: () -> Unit, onDisagree: () -> Unit, onLinkClick: (String) -> Unit) {
    Surface(
        modifier =
            Modifier
                .padding(horizontal = 40.dp)
                .fillMaxWidth(0.9f),
        shape = RoundedCornerShape(12.dp),
        color = Color.White,
    ) {
        Column(
            modifier = Modifier.padding(top = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "服务协议和隐私政策",
                modifier = Modifier.padding(bottom = 16.dp),
                fontSize = 17.sp,
                fontWeight = FontWeight.Medium,
            )
            val content = agreementAnnotatedString()
            // Holds the latest layout reported by onTextLayout. It is null before the first layout
            // pass, and taps that arrive then are ignored.
            val textLayoutResultSave = remember {
                mutableStateOf<TextLayoutResult?>(null)
            }
            val txtStyle = LocalTextStyle.current.copy(color = Color.Gray, fontSize = 14.sp)

            // Taps on the agreement text open the URL annotated at the tapped position.
            val modifier =
                Modifier
                    .padding(horizontal = 24.dp)
                    .padding(bottom = 24.dp)
                    .pointerInput(content, textLayoutResultSave.value) {
                        // The detector restarts whenever content or the saved layout changes,
                        // because both are keys of pointerInput.
                        detectTapGestures { pos ->
                            textLayoutResultSave.value?.let { layoutResult ->
                                val offset = layoutResult.getOffsetForPosition(pos)
                                // A zero-width range at the tapped offset returns the annotations
                                // covering that character. Tapping inside 《服务协议》 returns the first
                                // URL, and tapping the 、 between the links returns none. The two
                                // link ranges do not overlap, so at most one annotation is found.
                                content.getStringAnnotations(tag = "URL", start = offset, end = offset)
                                    .firstOrNull()
                                    ?.let { annotation -> onLinkClick(annotation.item) }
                            }
                        }
                    }

            // Each layout pass stores its result, which updates the pointerInput key and gives the
            // tap handler the current character positions.
            Text(
                text = content,
                modifier = modifier,
                onTextLayout = { textLayoutResultSave.value = it },
                style = txtStyle,
            )
            HorizontalDivider()
            Row(
                modifier =
                    Modifier
                        .height(56.dp)
                        .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Both boxes have weight 1f, so they split the row width left after the 1dp
                // divider. Because clickable comes before fillMaxHeight, the hit area covers the
                // full 56dp height. This cell calls onDisagree.
                Box(
                    modifier =
                        Modifier
                            .weight(1f)
                            .clickable { onDisagree() }
                            .fillMaxHeight(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "暂不使用",
                        color = Color.Gray,
                        fontSize = 17.sp,
                    )
                }
                VerticalDivider(
                    modifier =
                    Modifier
                        .width(1.dp)
                        .fillMaxHeight(),
                )
                // Same sizing as the left cell; this cell calls onAgree.
                Box(
                    modifier =
                        Modifier
                            .weight(1f)
                            .clickable { onAgree() }
                            .fillMaxHeight(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(text = "同意", color = Color(0xFFE54545), fontSize = 17.sp)
                }
            }
        }
    }
}

/**
 * Uses the same card and two-button layout as AgreementDialog. The left cell calls onExit and the
 * right cell calls onViewAgreement. In PrivacyPolicyPage, onExit uses a safe cast, so nothing
 * happens if LocalContext is not an Activity.
 */
@Composable
fun ExitGuideDialog(onExit: () -> Unit, onViewAgreement: () -> Unit) {
    Surface(
        modifier =
            Modifier
                .padding(horizontal = 40.dp)
                .fillMaxWidth(0.9f),
        shape = RoundedCornerShape(12.dp),
        color = Color.White,
    ) {
        Column(
            modifier = Modifier.padding(top = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "若您不同意 inkpad 的《服务协议和隐私政策》，我们将无法为您提供服务",
                modifier =
                    Modifier
                        .padding(horizontal = 24.dp)
                        .padding(vertical = 20.dp),
                color = Color.Black,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
            HorizontalDivider()
            Row(
                modifier =
                    Modifier
                        .height(56.dp)
                        .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Box(
                    modifier =
                        Modifier
                            .weight(1f)
                            .clickable { onExit() }
                            .fillMaxHeight(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(text = "退出应用", color = Color.Black, fontSize = 17.sp)
                }
                VerticalDivider(
                    modifier =
                    Modifier
                        .width(1.dp)
                        .fillMaxHeight(),
                )
                Box(
                    modifier =
                        Modifier
                            .weight(1f)
                            .clickable { onViewAgreement() }
                            .fillMaxHeight(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(text = "查看协议", color = Color(0xFFE54545), fontSize = 17.sp)
                }
            }
        }
    }
}

@Composable
fun agreementAnnotatedString(): AnnotatedString {
    // The text is rebuilt on every call. Only the two spans between each pushStringAnnotation and
    // its pop carry annotations.
    return buildAnnotatedString {
        append("请你务必审慎阅读并充分理解\"服务协议\"和\"隐私政策\"，包括但不限于：")
        append("为了向你提供文档编辑、内容分析等服务，我们需要收集你的设备信息、操作日志等个人信息。你可以在\"设置\"中查看、变更、删除个人信息并管理你的授权。你可阅读")
        // The tag "URL" must match the tag queried in AgreementDialog's tap handler, or taps on
        // this span find nothing. The annotation string becomes the item passed to onLinkClick.
        pushStringAnnotation(
            tag = "URL",
            annotation = "https://docs.example/terms/service-agreement"
        )
        withStyle(
            style = SpanStyle(
                color = Color(0xFF779CCE)
            )
        ) {
            append("《服务协议》")
        }
        // Popping before appending the separator keeps 、 outside the link range, so tapping it
        // opens nothing.
        pop()
        append("、")
        // Attach a string annotation that stores a URL to the privacy policy link text.
        pushStringAnnotation(
            tag = "URL",
            annotation = "https://terms.alicdn.com/legal-agreement/terms/privacy_policy_full/20230605154009698/20230605154009698.html"
        )
        withStyle(
            style = SpanStyle(
                color = Color(0xFF779CCE)
            )
        ) {
            append("《隐私政策》")
        }
        // Closes the second annotation, so the closing sentence that follows is not clickable.
        pop()
        append("了解详细信息。如你同意，请点击\"同意\"开始接受我们的服务")
    }
}

@Preview
@Composable
fun PreviewPrivacyScreen() {
    // Renders the page in its initial Agreement state.
    PrivacyPolicyPage()
}
