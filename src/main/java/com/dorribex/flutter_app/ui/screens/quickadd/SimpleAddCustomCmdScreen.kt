/*
 * Renders a full-screen form for creating a new AI command or editing an existing one, with all
 * form state held in an EditViewModel. The composable observes the view model's title, prompt,
 * selected emoji and canSave values and turns each user edit into a call back to the view model.
 * On first composition, and whenever the passed command changes, the view model is loaded with
 * that command. The bottom button asks the view model to save and closes the screen through
 * onDismiss only when the view model runs the completion lambda it is given.
 */
package com.dorribex.flutter_app.ui.screens.quickadd

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorribex.flutter_app.R
import com.dorribex.flutter_app.ui.viewmodels.CustomCommandViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import com.dorribex.models.AICommand

/**
 * 简单添加AI指令页面
 * 用于创建和编辑AI指令
 */

@Composable
fun SimpleAddCustomCommandScreen(
    command: AICommand? = null,
    customCommandViewModel: CustomCommandViewModel,
    editViewModel: EditViewModel = remember {
        // remember has no keys, so this default instance is created once and reused across
        // recompositions, keeping the first customCommandViewModel even if a different one is
        // passed later; callers can supply their own editViewModel instead.
        EditViewModel(customCommandViewModel)
    },
    onDismiss: () -> Unit
) {
    // Keyed on command, so it runs after the first composition and again whenever a different
    // command reference arrives; until it runs, the first frame shows whatever state the view
    // model already held.
    LaunchedEffect(command) {
        // A null command is passed through as well, so the view model receives the add-mode case
        // explicitly rather than keeping values from a previous edit.
        editViewModel.setEditingCommand(command)
    }

    // collectAsState with no initial value works on StateFlow, so each of these reads the flow's
    // current value and triggers recomposition whenever the view model emits a new one.
    val title by editViewModel.title.collectAsState()
    val prompt by editViewModel.prompt.collectAsState()
    val selectedEmoji by editViewModel.selectedEmoji.collectAsState()
    // canSave is computed inside the view model; the screen only reads it to enable the button and
    // pick its colour.
    val canSave by editViewModel.canSave.collectAsState()

    // The theme comes from a CompositionLocal view model rather than a parameter, so every colour
    // on the screen follows the app-wide theme and updates when it changes.
    val colorViewModel = LocalColorViewModel.current
    val theme by colorViewModel.currentThemeColor.collectAsState()

    val scrollState = rememberScrollState()

    // This checks the same condition as the title text, command != null; here it only decides the
    // button label.
    val isEditMode = command != null

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(
                        text = if (command != null) "编辑指令" else "添加指令",
                        color = theme.commonLevel1BaseColor,
                        fontWeight = FontWeight.Bold,
                        fontSize = 18.sp
                    )
                },
                navigationIcon = {
                    IconButton(onClick = { onDismiss() }) {
                        // The close icon calls onDismiss directly without saving, so unsaved edits
                        // are left in the view model.
                        Icon(
                            painter = painterResource(id = R.drawable.ic_close),
                            contentDescription = "关闭",
                            tint = theme.commonLevel1BaseColor
                        )
                    }
                },
                actions = {},
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = theme.commonBgZ1Color
                )
            )
        },
        bottomBar = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(theme.commonBgZ1Color)
                    .imePadding()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 16.dp)
            ) {
                // Because enabled is bound to canSave, the button shows dorribexRed when saving is
                // allowed and the disabledContainerColor otherwise. The imePadding on the
                // enclosing Box keeps the button above the soft keyboard.
                Button(
                    onClick = {
                        editViewModel.saveCommand {
                            // Passed as the save callback, so the screen stays open if the view
                            // model does not call it.
                            onDismiss()
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    enabled = canSave,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (canSave) theme.dorribexRed else theme.commonGray3Color,
                        contentColor = Color.White,
                        disabledContainerColor = theme.commonGray4Color,
                        disabledContentColor = Color.White.copy(alpha = 0.7f)
                    )
                ) {
                    Text(
                        text = if (isEditMode) "保存" else "完成",
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        },
        containerColor = theme.commonBgZ1Color,
        contentColor = theme.commonBgZ1Color
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Each section is a label above its input, with 8 dp between them and 12 dp between
            // sections from the outer Column.
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = "指令名称",
                    color = theme.commonLevel1BaseColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )

                // singleLine keeps the title to one line, and every keystroke goes to
                // onTitleChange, so the field shows the view model's stored value rather than
                // local state.
                OutlinedTextField(
                    value = title,
                    onValueChange = { editViewModel.onTitleChange(it) },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = theme.commonLevel1BaseColor),
                    placeholder = { Text("请输入指令名称") },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        unfocusedTextColor = theme.commonLineLightColor,
                        focusedContainerColor = theme.commonLineLightColor,
                        focusedBorderColor = theme.commonLevel2BaseColor,
                        unfocusedBorderColor = theme.commonLineHardColor
                    )
                )
            }

            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = "选择图标",
                    color = theme.commonLevel1BaseColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )

                // The fixed 140 dp height is required because a lazy grid cannot take unbounded
                // height inside the verticalScroll Column. With 8 dp padding at top and bottom, 48
                // dp cells and 12 dp spacing, two rows take 8+48+12+48+8 = 124 dp; any further
                // rows scroll inside the grid.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(6),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(140.dp),
                    contentPadding = PaddingValues(vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // emojiOptions is read as a plain property, not collected as state, so later
                    // changes to it are not observed here.
                    val emojiOptions = editViewModel.emojiOptions
                    // No key is given, so items are tracked by position, and selection is decided
                    // by string equality; if the same emoji appeared twice, both cells would be
                    // highlighted.
                    items(emojiOptions) { emoji ->
                        val isSelected = emoji == selectedEmoji
                        
                        Box(
                            modifier = Modifier
                                .size(48.dp)
                                .background(
                                    if (isSelected) theme.commonGray4Color 
                                    else Color.Transparent
                                )
                                .clickable { 
                                    // Selection goes through the view model, and the highlight
                                    // updates only when selectedEmoji emits the new value.
                                    editViewModel.onEmojiSelected(emoji) 
                                }
                                .padding(8.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // At 24 sp, the emoji sits centred inside the 48 dp cell after 8 dp of
                            // padding on each side.
                            Text(
                                text = emoji,
                                fontSize = 24.sp
                            )
                        }
                    }
                }
            }

            // The prompt section is laid out like the title section, but its field holds
            // multi-line text.
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = "指令内容",
                    color = theme.commonLevel1BaseColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )

                // The field has a fixed 120 dp height with singleLine false, so longer prompts
                // scroll inside it instead of growing the page.
                OutlinedTextField(
                    value = prompt,
                    onValueChange = { editViewModel.onPromptChange(it) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(120.dp),
                    textStyle = TextStyle(color = theme.commonLevel1BaseColor),
                    placeholder = { Text("请输入指令内容") },
                    singleLine = false,
                    colors = OutlinedTextFieldDefaults.colors(
                        unfocusedTextColor = theme.commonLineLightColor,
                        focusedContainerColor = theme.commonLineLightColor,
                        focusedBorderColor = theme.commonLevel2BaseColor,
                        unfocusedBorderColor = theme.commonLineHardColor
                    )
                )
            }
        }
    }
}
