/*
 * Draws the editor's keyboard toolbar as one 44dp row: a flexible area showing either the block
 * tools or the text style tools, chosen by kToolBar.index, then a thin gradient divider and a
 * fixed keyboard button. Every tap is sent to DorribexWebviewController inside a coroutine
 * launched from a scope remembered with this composition. Theme colours come from the
 * ColorViewModel that an enclosing CompositionLocalProvider must supply through
 * LocalColorViewModel. The preview starts Koin, supplies its own view model and stacks both
 * toolbar modes.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.dorribex.core.webview.DorribexWebviewController
import com.dorribex.core.webview.inlineTextStyle
import com.dorribex.core.webview.openBlockTypeModal
import com.dorribex.core.webview.selectBlockTool
import com.dorribex.core.webview.switchToolbarType
import com.dorribex.core.webview.toolbarAction
import com.dorribex.di.appModule
import com.dorribex.flutter_app.ui.components.Keyboard.Toolbar.ToolbarBlockItem
import com.dorribex.flutter_app.ui.components.Keyboard.Toolbar.ToolbarListView
import com.dorribex.flutter_app.ui.components.Keyboard.Toolbar.ToolbarTextView
import com.dorribex.flutter_app.ui.viewmodels.ColorViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import com.dorribex.utils.DeviceTypeHolder

import kotlinx.coroutines.launch

import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules

@Composable
fun KeyboardToolbarView(
        kToolBar:KToolbar,
        listState: LazyListState = rememberLazyListState(),
        textListState: LazyListState = rememberLazyListState()
        ) {
    // Tablets get 8dp rounded corners on the border. Phones get 0dp, so the border stays square.
    val cornerRadius = if(DeviceTypeHolder.isTablet()) 8.dp else 0.dp
    val viewModel = LocalColorViewModel.current
    // collectAsState makes the row recompose whenever the theme flow emits. The colours below are
    // read through themeColor.value.
    val themeColor = viewModel.currentThemeColor.collectAsState()
    // The scope is tied to this composition, so any controller call it launched is cancelled once
    // the toolbar leaves composition.
    val scope = rememberCoroutineScope()
    Row (
        modifier = Modifier
            .background(themeColor.value.commonBgZ1Color)
            .border(1.dp, themeColor.value.commonLineLightColor, RoundedCornerShape(cornerRadius))
            .height(44.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // weight(1f) gives this box all the width left after the 2dp divider and the keyboard
        // button. If index is neither 0 nor 1, the box stays empty.
        Box(modifier = Modifier.weight(1f),contentAlignment = Alignment.Center){
            // 基础工具
            if(kToolBar.index == 0){
                // Index 0 reads the first group. Index 1 below reads the second, so groups must
                // hold at least two entries when index is 1.
                val toolGroup = kToolBar.groups[0]
                // Keyed on scope, so the lambda is rebuilt only when the scope changes. Any item
                // without its own branch passes its toolbarName to selectBlockTool.
                val onAction: (ToolBarItemType) -> Unit = remember(scope) { { action: ToolBarItemType ->
                    when (action) {
                        // Tablets open the block type modal instead of the toolbar action
                        ToolBarItemType.ADD -> scope.launch {
                            if (DeviceTypeHolder.isTablet()) DorribexWebviewController.openBlockTypeModal("0")
                            else DorribexWebviewController.toolbarAction("add")
                        }
                        ToolBarItemType.TRANSFER -> scope.launch {
                            // On a tablet, "1" opens the modal for transforming instead of adding.
                            // On a phone the "transform" action is sent.
                            if (DeviceTypeHolder.isTablet()) DorribexWebviewController.openBlockTypeModal("1")
                            else DorribexWebviewController.toolbarAction("transform")
                        }
                        ToolBarItemType.AI -> scope.launch { DorribexWebviewController.toolbarAction("ai") }
                        ToolBarItemType.BLOCK_COLOR -> scope.launch { DorribexWebviewController.toolbarAction("blockColor") }
                        else -> scope.launch { DorribexWebviewController.selectBlockTool(action.toolbarName) }
                    }
                } }
                // Both list states are remembered at this level, so each mode keeps its own scroll
                // position while the toolbar stays composed.
                ToolbarListView(
                    toolBarGroup = toolGroup,
                    state = listState,
                    onToolbarAction = onAction
                )
            }
            // 文本样式
            if(kToolBar.index == 1){
                val toolGroup = kToolBar.groups[1]
                // status is the style's current state. For example, tapping bold while status is
                // true sends bold's jsType with operate "remove", and with status false it sends
                // "add".
                val onTextStyle: (TextStyleEnum, Boolean) -> Unit = remember(scope) { { type: TextStyleEnum, status: Boolean ->
                    when (type) {
                        // BACK asks the controller to switch to toolbar type 0, which is the block
                        // tools group.
                        TextStyleEnum.BACK -> scope.launch { DorribexWebviewController.switchToolbarType(0) }
                        TextStyleEnum.AI -> scope.launch { DorribexWebviewController.toolbarAction("ai") }
                        TextStyleEnum.TEXT_COLOR -> scope.launch { DorribexWebviewController.toolbarAction("textColor") }
                        else ->  scope.launch { DorribexWebviewController.inlineTextStyle(mapOf("type" to type.jsType, "operate" to if (status) "remove" else "add")) }
                    }
                } }
                ToolbarTextView(
                    toolBarGroup = toolGroup,
                    state = textListState,
                    onToolbarAction = onTextStyle
                )
            }
        }

        // A 2dp strip that fades from fully transparent gray to 20% gray, left to right, shading
        // the edge before the keyboard button.
        Box(
            modifier = Modifier
                .width(2.dp)
                .fillMaxHeight()
                .background(
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            Color.Gray.copy(alpha = 0.0f),
                            Color.Gray.copy(alpha = 0.2f)
                        )
                    )
                )
        )

        // Shown in both modes. Its click lambda is remembered on scope in the same way as the
        // handlers above.
        ToolbarBlockItem(
            item = ToolBarItemType.KEYBOARD,
            modifier = Modifier.height(44.dp).padding(horizontal = 4.dp),
            onClick = remember(scope) { { scope.launch { DorribexWebviewController.toolbarAction("keyboard") } } },
        )
    }
}

@Preview("KeyboardToolbarView")
@Composable
fun KeyboardToolbarViewPreview(){
    // The preview has no app startup, so Koin is started here with appModule unless another
    // preview already started it.
    if (GlobalContext.getOrNull() == null) GlobalContext.startKoin { modules(appModule) }
    // This runs on every composition of the preview, after the start check, so appModule is loaded
    // even when Koin was already running.
    loadKoinModules(appModule)
    // Sample data with both groups and index 0, so this one shows the block tools. The labels are
    // a single space.
    var tool = KToolbar(
        visible = true,
        index = 0,
        groups = listOf(
            KToolbarGroup(
                name = "basic",
                enable = true,
                label = " ",
                items = listOf(
                    KToolbarItem("add", false, true, true, null),
                    KToolbarItem("transform", false, true, true, null),
                    KToolbarItem("unindent", false, true, true, null),
                    KToolbarItem("indent", false, true, true, null),
                    KToolbarItem("image", false, true, true, null),
                    KToolbarItem("paste", false, true, true, null),
                    KToolbarItem("trash", false, true, true, null),
                    KToolbarItem("blockColor", false, true, true, null),
                    KToolbarItem("undo", false, true, true, null),
                    KToolbarItem("redo", false, true, true, null)
                )
            ),
            KToolbarGroup(
                name = "text",
                enable = false,
                label = " ",
                items = listOf(
                    KToolbarItem("back", false, true, true, null),
                    KToolbarItem("bold", false, true, true, null),
                    KToolbarItem("italic", false, true, true, null),
                    KToolbarItem("underline", false, true, true, null),
                    KToolbarItem("strikethrough", false, true, true, null),
                    KToolbarItem("textColor", false, true, true, null),
                    KToolbarItem("code", false, true, true, null),
                    KToolbarItem("bilink", false, true, true, null),
                    KToolbarItem("equation", false, true, true, null)
                )
            )
        )
    )
    // copy keeps the same groups and changes only index, so this instance shows the text style
    // group.
    val tool1 = tool.copy(index = 1)
    // LocalColorViewModel has to be provided before KeyboardToolbarView reads it, so the preview
    // supplies its own instance.
    val viewModel = ColorViewModel()
    // KeyboardToolbarView reads LocalColorViewModel.current, so the view model must be provided
    // before either toolbar is composed.
    CompositionLocalProvider(LocalColorViewModel provides viewModel) {
        Column(verticalArrangement  = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The block tools toolbar, stacked above the text style one. Each call gets its own
            // default list states.
            KeyboardToolbarView(
                kToolBar = tool
            )
            KeyboardToolbarView(
                kToolBar = tool1
            )
        }
    }
}
