/*
 * Builds the quick-add AI result screen as a set of views switched by the view model's aiState.
 * When idle it shows command selection and a next button, while processing it streams the partial
 * markdown result, when completed it offers page choice and a done button, and on error it offers
 * retry. AIResultView observes aiState and selectedCommand, takes its top card and command list
 * from the config, and swaps only its middle area per state. The child views re-read aiState
 * themselves and draw nothing once it no longer matches their branch. The next button and the
 * retry button both call performCommandExecution with the same config, and the done button
 * launches doCompleteOperation in a coroutine scope.
 */
package com.dorribex.flutter_app.ui.screens.quickadd

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.kyant.capsule.ContinuousRoundedRectangle
import com.dorribex.flutter_app.ui.screens.quickadd.viewmodel.AIResultViewModel
import com.dorribex.flutter_app.ui.screens.quickadd.viewmodel.PageSelectionOption
import com.dorribex.core.theme.ThemeColor
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import com.dorribex.models.AICommand
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Lays out a column: the config's top card, a weighted area whose content depends on aiState, and
 * the next button at the bottom. navController is used here only for the custom-command add and
 * edit routes.
 */
@Composable
fun AIResultView(
    navController: NavHostController,
    config: AIResultBaseViewConfiguration<*>,
    modifier: Modifier = Modifier,
    aiResultViewModel: AIResultViewModel,
    onDone: () -> Unit = {}
) {
    // The theme is read here so that AIErrorView receives explicit colors instead of reading the
    // theme itself.
    val colorVM = LocalColorViewModel.current
    val theme by colorVM.currentThemeColor.collectAsState()

    val aiState by aiResultViewModel.aiState.collectAsState()
    val selectedCommand by aiResultViewModel.selectedCommand.collectAsState()

    // Recomputed from the config on every recomposition.
    val availableCommands = config.getAvailableCommands()
    // The null key never changes, so this effect runs once when the view enters composition. It
    // preselects the first command only when nothing is selected yet, so a selection already held
    // by the view model is kept. With an empty command list nothing is selected and the next
    // button stays hidden.
    LaunchedEffect(null) {
        if (availableCommands.isNotEmpty() && selectedCommand == null) {
            aiResultViewModel.setSelectedCommand(availableCommands.first())
        }
    }

    Column(modifier = modifier) {
        config.TopContentCard()

        // weight(1f) gives this area all the height left after the top card and the button, which
        // keeps the button pinned at the bottom.
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Binding aiState to a local val allows the smart cast in the Error branch; the
            // delegated property itself cannot be smart-cast, so data.message would not compile on
            // aiState.
            when (val data = aiState) {
                is AIProcessingState.Idle -> {
                    // The add route carries no id, while the edit route passes the command's id as
                    // a query parameter.
                    SelectAICommandView(
                        aiResultViewModel = aiResultViewModel,
                        config = config,
                        onNavigateToAddCustomCommand = {
                            navController.navigate("ai/instructions/edit")
                        },
                        onNavigateToEditCustomCommand = { command ->
                            navController.navigate("ai/instructions/edit?id=${command.id}")
                        }
                    ) // SelectAICommandView is defined in SelectAICommandView file
                }

                is AIProcessingState.Processing -> {
                    AIProcessingView(aiResultViewModel = aiResultViewModel)
                }

                is AIProcessingState.Completed -> {
                    AICompleteView(aiResultViewModel = aiResultViewModel, onDone = { onDone() })
                }

                is AIProcessingState.Error -> {
                    // Retry runs the same execution as the next button, using the same config; the
                    // message comes from the Error state.
                    AIErrorView(
                        message = data.message,
                        iconColor = theme.commonYellow1Color,
                        titleColor = theme.commonLevel1BaseColor,
                        messageColor = theme.commonLevel2BaseColor,
                        buttonColor = theme.dorribexRed,
                        contentColor = Color.White,
                        onRetry = { aiResultViewModel.performCommandExecution(config) }
                    )
                }
            }
        }

        // The button exists only for a selected command in the Idle state. The Processing and
        // Error branches show no action button here, and the Completed branch draws its own done
        // button.
        if (selectedCommand != null && aiState == AIProcessingState.Idle) {
            AIExecuteButton(
                title = "下一步",
                containerColor = theme.dorribexRed,

                onClickAction = { aiResultViewModel.performCommandExecution(config) },
                modifier = Modifier.padding(horizontal = 16.dp),
            )
        }
    }
}

/**
 * Draws a full-width, 52dp-high button with continuous rounded corners of 18dp. The caller's
 * modifier is applied before fillMaxWidth and height, so padding passed in insets the button
 * rather than being overridden.
 */
@Composable
fun AIExecuteButton(
    title: String,
    modifier: Modifier = Modifier,
    containerColor: Color,
    contentColor: Color = Color.White,
    onClickAction: () -> Unit
) {
    Button(
        onClick = onClickAction,
        shape = ContinuousRoundedRectangle(18.dp),
        colors = ButtonDefaults.buttonColors(containerColor = containerColor),
        modifier = modifier.fillMaxWidth().height(52.dp),
        content = { AIExecuteButtonContent(title, contentColor) }
    )
}

@Composable
fun AIProcessingView(
    aiResultViewModel: AIResultViewModel
) {
    val colorVM = LocalColorViewModel.current
    val theme by colorVM.currentThemeColor.collectAsState()

    val aiState by aiResultViewModel.aiState.collectAsState()
    // AIResultView shows this view only while aiState is Processing. When the state has already
    // moved on, this view draws nothing; the parent shows the right branch on the next frame.
    val state = aiState as? AIProcessingState.Processing ?: return

    // The header row sits at its natural height, and the weighted markdown view below takes the
    // rest of the column.
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
        content = {
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    text = "正在处理",
                    color = theme.commonLevel1BaseColor,
                    fontSize = 16.sp,
                )
                Spacer(modifier = Modifier.width(8.dp))
                CircularProgressIndicator(
                    color = theme.dorribexRed,
                    strokeWidth = 2.dp,
                    modifier = Modifier.size(16.dp),
                )
            }

            AutoScrollingMarkdownView(
                markdownContent = state.result,
                modifier = Modifier.weight(1f)
            )
        })
}

/**
 * Shows the finished command's emoji and title, its result, two page-choice cards and the done
 * button. A coroutine launched in the default rememberCoroutineScope is cancelled if this view
 * leaves composition before the coroutine finishes.
 */
@Composable
fun AICompleteView(
    aiResultViewModel: AIResultViewModel,
    scope: CoroutineScope = rememberCoroutineScope(),
    onDone: () -> Unit
) {
    val colorVM = LocalColorViewModel.current
    val theme by colorVM.currentThemeColor.collectAsState()

    val aiState by aiResultViewModel.aiState.collectAsState()
    val pageSelectionOption by aiResultViewModel.pageSelectionOption.collectAsState()
    val selectedPage by aiResultViewModel.selectPage.collectAsState()

    // AIResultView shows this view only while aiState is Completed. When the state has already
    // moved on (a refused import sets Error), this view draws nothing, as AIProcessingView does.
    val state = aiState as? AIProcessingState.Completed ?: return
    val command = state.command

    // True only when the result is empty and the command is one of the two save-only commands. For
    // example, audioSaveOnly with an empty result shows a spacer, while any other command with an
    // empty result still gets an empty markdown view.
    val isResultEmpty = {
        state.result.isEmpty() && when (command.id) {
            AICommand.audioSaveOnly.id,
            AICommand.photoSaveOnly.id -> true

            else -> false
        }
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = command.emoji,
                color = theme.commonLevel1BaseColor,
                fontSize = 14.sp,
            )

            Text(
                text = command.title,
                color = theme.commonLevel1BaseColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // Both branches take weight(1f), so the page section and the done button stay at the
        // bottom in either case.
        if (isResultEmpty()) {
            Spacer(modifier = Modifier.weight(1f))
        } else {
            AutoScrollingMarkdownView(state.result, Modifier.weight(1f))
        }

        Text(
            text = "选择页面",
            color = theme.commonLevel1BaseColor,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Tapping selects NEW_PAGE; this card has no chevron and no page-picker action.
            PageSelectionCard(
                title = "新页面",
                subtitle = "在顶层创建新页面",
                emoji = "📄",
                isSelected = pageSelectionOption == PageSelectionOption.NEW_PAGE,
                showChevron = false,
                onTap = { aiResultViewModel.setPageSelectionOption(PageSelectionOption.NEW_PAGE) },
                modifier = Modifier.weight(1f),
            )

            // The title falls back to a prompt when no page has been chosen yet. onClick asks the
            // view model to open the page picker, and onTap only marks CURRENT_PAGE as selected,
            // whether or not a page exists. Each card is highlighted by comparison with the single
            // pageSelectionOption, so at most one appears selected.
            PageSelectionCard(
                title = selectedPage?.pageTitle ?: "选择页面",
                subtitle = if (selectedPage != null) "上次访问的页面" else "选择现有的页面",
                emoji = if (selectedPage != null) "🕒" else "📁",
                isSelected = pageSelectionOption == PageSelectionOption.CURRENT_PAGE,
                showChevron = true,
                onClick = {
                    aiResultViewModel.navigateSelectedPageScreen()
                },
                onTap = { aiResultViewModel.setPageSelectionOption(PageSelectionOption.CURRENT_PAGE) },
                modifier = Modifier.weight(1f),
            )
        }

        // Each tap launches a new coroutine in the scope and returns at once; the button does not
        // wait for completion.
        AIExecuteButton(
            title = "完成",
            containerColor = theme.dorribexRed,
            modifier = Modifier,
            onClickAction = { scope.launch { AICompleteViewAction(viewModel = aiResultViewModel, onDone = onDone) } },
        )
    }
}

/**
 * Stacks a warning icon, a title, the message and a retry button. The message box has a fixed
 * 200dp height, so the button keeps the same position when the message is short.
 */
@Composable
fun AIErrorView(
    message: String,
    modifier: Modifier = Modifier,
    iconColor: Color,
    titleColor: Color,
    messageColor: Color,
    buttonColor: Color,
    contentColor: Color = Color.White,
    onRetry: () -> Unit,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 30.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            imageVector = Icons.Rounded.Warning,
            contentDescription = "Error",
            modifier = Modifier.size(48.dp),
            tint = iconColor
        )

        Text(
            text = "处理失败",
            style = MaterialTheme.typography.headlineSmall,
            color = titleColor
        )

        Box(
            modifier = Modifier.height(200.dp).fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = message,
                style = MaterialTheme.typography.bodyLarge,
                color = messageColor,
                textAlign = TextAlign.Center,
            )
        }

        Button(
            onClick = onRetry,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = buttonColor),
            modifier = Modifier.width(200.dp).height(48.dp),
            content = { AIErrorViewContent(contentColor) }
        )
    }
}

/**
 * Shared label style for AIExecuteButton, colored by the caller.
 */
@Composable
fun AIExecuteButtonContent(title: String, contentColor: Color) {
    Text(text = title, color = contentColor, fontSize = 16.sp, fontWeight = FontWeight.Medium)
}

@Composable
fun AIErrorViewContent(contentColor: Color) {
    // Fixed retry label for the error button.
    Text(text = "重试", color = contentColor, fontSize = 16.sp)
}

/** The done button: imports the result into the chosen page, then runs [onDone]. */
suspend fun AICompleteViewAction(viewModel: AIResultViewModel, onDone: () -> Unit) {
    // onDone is handed to the view model rather than called after this returns, so
    // doCompleteOperation decides whether and when it runs.
    viewModel.doCompleteOperation(onDone)
}

/** The back arrow of the AI result screens' top bars. */
@Composable
fun AIResultBackIcon(onBack: () -> Unit, currentTheme: ThemeColor) {
    // The tint comes from the theme passed in rather than from LocalColorViewModel, so callers
    // supply the current theme.
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = currentTheme.commonLevel1BaseColor)
    }
}
