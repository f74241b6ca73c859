/*
 * Shows the AI command picker: a header, the built-in commands from the configuration, the user's
 * custom commands when the MOBILE_AI_ADD flag is on, and an "add" tile at the end. The current
 * choice lives in AIResultViewModel.selectedCommand, and every tap writes back through
 * setSelectedCommand, so this view holds no selection of its own. Custom commands come from a
 * CustomCommandViewModel scoped to the activity, so lists edited on other screens show up here.
 * Edits re-point the selection at the fresh copy of the command, and deletes clear the selection
 * when the removed command was the chosen one.
 */
package com.dorribex.flutter_app.ui.screens.quickadd

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorribex.core.repository.SpaceRepository
import com.dorribex.extensions.findActivity
import com.dorribex.flutter_app.MainActivity
import com.dorribex.flutter_app.ui.screens.quickadd.viewmodel.AIResultViewModel
import com.dorribex.flutter_app.ui.viewmodels.CustomCommandViewModel
import com.dorribex.flutter_app.ui.viewmodels.FeatureFlagKey
import com.dorribex.flutter_app.ui.viewmodels.FeaturesViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import com.dorribex.models.AICommand
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Both view model defaults are fetched from the activity's ViewModelStore, so the host Activity
 * must be MainActivity for those defaults to resolve. Callers supply the two navigation lambdas,
 * which open the add and edit screens for custom commands.
 */
@Composable
fun SelectAICommandView(
    aiResultViewModel: AIResultViewModel,
    config: AIResultBaseViewConfiguration<*>,
    customCommandVM: CustomCommandViewModel = koinViewModel(
        viewModelStoreOwner = LocalContext.current.findActivity() as MainActivity
    ),
    featuresViewModel: FeaturesViewModel = koinViewModel(
        viewModelStoreOwner = LocalContext.current.findActivity() as MainActivity
    ),
    spaceRepository: SpaceRepository = koinInject(),
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
    onNavigateToAddCustomCommand: () -> Unit,
    onNavigateToEditCustomCommand: (AICommand) -> Unit
) {
    // Every colour below reads from this theme state, so a theme change recomposes the whole
    // picker with the new palette.
    val themeColor by LocalColorViewModel.current.currentThemeColor.collectAsState()
    // May be null; the free-plan check below uses "== true", so a null space counts as not free
    // and hides the hint.
    val currentSpace by spaceRepository.currentSpace.collectAsState()
    // Any change to this list recomposes the list section and restarts the effect keyed on it.
    val customCommands by customCommandVM.customCommands.collectAsState()

    // Nullable; null means nothing is highlighted, since every row compares its own command
    // against this value.
    val selectedCommand by aiResultViewModel.selectedCommand.collectAsState()
    // An edited custom command replaces the selected copy, so the next step runs the edited prompt.
    LaunchedEffect(customCommands) {
        // Matching is by id only, so a stale object is swapped for the current one. Example:
        // selection is {id 5, title "A"}, the list updates with {id 5, title "B"}, and the
        // selection becomes the "B" object. If no id matches, nothing changes: the selection may
        // be a built-in command, null, or a command that was just deleted.
        customCommands.find { it.id == selectedCommand?.id }?.let(aiResultViewModel::setSelectedCommand)
    }

    // --- Layout ---
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Header section
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Fixed header label; only its colour follows the theme.
            Text(
                text = "选择指令",
                color = themeColor.commonLevel1BaseColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.width(8.dp))

            // All three must hold for the note to show: the current space is free, the result type
            // is AUDIO, and the custom-command flag is enabled.
            if (currentSpace?.isFree == true && config.aiResultType == AIResultType.AUDIO &&
                featuresViewModel.isFeatureEnabled(FeatureFlagKey.MOBILE_AI_ADD)
            ) {
                Text(
                    text = "(免费版支持录音保存，AI 处理时长上限为 10 分钟)",
                    color = themeColor.commonLevel2BaseColor,
                    style = MaterialTheme.typography.labelSmall
                )
            }

            // Takes up the row's remaining width after the label and the optional note.
            Spacer(modifier = Modifier.weight(1f))
        }

        // Command list - Main scrollable content
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentPadding = PaddingValues(horizontal = 0.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Default commands
            items(config.getAvailableCommands().size) { index ->
                val command = config.getAvailableCommands()[index]
                // Highlighting uses "==" against the held selection, which is why the effect above
                // replaces the selection with the list's current object after an edit.
                AICommandOptionView(
                    command = command,
                    isSelected = selectedCommand == command,
                    onTap = {
                        aiResultViewModel.setSelectedCommand(command)
                    }
                )
            }

            // Custom commands are behind the MOBILE_AI_ADD feature flag
            if (featuresViewModel.isFeatureEnabled(FeatureFlagKey.MOBILE_AI_ADD)) {
                // The divider and section header appear only when at least one custom command
                // exists, but the add tile further down still shows when the list is empty.
                if (customCommands.isNotEmpty()) {
                    item {
                        HorizontalDivider(
                            modifier = Modifier.padding(vertical = 16.dp, horizontal = 0.dp),
                            color = themeColor.commonLevel5BaseColor
                        )
                    }

                    // The count comes from the list size at composition, so three custom commands
                    // render as "(3)".
                    item {
                        // Header of custom commands
                        Text(
                            text = "自定义指令 (${customCommands.size})",
                            modifier = Modifier
                                .fillMaxWidth(),
                            color = themeColor.commonLevel2BaseColor,
                            style = MaterialTheme.typography.titleMedium
                        )

                        Spacer(modifier = Modifier.height(8.dp))
                    }
                }

                // Rows are built by index into the collected list, so a list change rebuilds these
                // items from the new contents.
                items(customCommands.size) { index ->
                    val command = customCommands[index]
                    AICommandOptionView(
                        command = command,
                        isSelected = selectedCommand == command,
                        showDelete = true,
                        showEdit = true,
                        onDelete = {
                            // Handle delete
                            println("🗑️ Delete button tapped for command: ${command.title}")
                            coroutineScope.launch {
                                // The delete goes through the activity-scoped view model, and the
                                // updated list flows back through customCommands to refresh this
                                // section.
                                customCommandVM.deleteCustomCommand(command)
                                // The check runs after the delete call in the same coroutine,
                                // comparing by id rather than by whole-object equality; the
                                // deleted command is no longer selected.
                                if (selectedCommand?.id == command.id) {
                                    // Once cleared, no row is highlighted until the user taps
                                    // another command.
                                    aiResultViewModel.setSelectedCommand(null)
                                }
                            }
                        },
                        onEdit = {
                            // Handle edit
                            println("🔧 Edit button tapped for command: ${command.title}")
                            onNavigateToEditCustomCommand(command)
                        },
                        onTap = {
                            aiResultViewModel.setSelectedCommand(command)
                        }
                    )
                }

                // "Add Command" UI - Always visible
                item {
                    // Kept in remember so the press and ripple state of the tile survives
                    // recomposition.
                    val interactionSource = remember { MutableInteractionSource() }
                    // Modifier order matters here: background paints the tinted rounded fill
                    // first, then drawBehind paints the dashed outline over that fill but beneath
                    // the Row content.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(56.dp)
                            .clickable(
                                interactionSource = interactionSource,
                                indication = ripple(
                                    color = themeColor.dorribexRed,
                                ),
                                onClick = onNavigateToAddCustomCommand
                            )
                            .background(
                                color = themeColor.dorribexRedBG,
                                shape = RoundedCornerShape(12.dp)
                            )
                            .drawBehind {
                                // Widths are turned into pixels for the current density; at
                                // density 3 the stroke is 3 px and the corner radius is 36 px.
                                val stroke = 1.dp.toPx()
                                val cornerRadius = 12.dp.toPx()
                                // The outline uses the accent colour at half opacity, so it stays
                                // fainter than the icon and label drawn in full colour.
                                val dashColor = themeColor.dorribexRed.copy(alpha = 0.5f)

                                // The dash intervals are raw pixels, not dp: 10 px drawn, then 10
                                // px skipped, starting at phase 0. Dashes therefore look shorter
                                // on denser screens. The rect spans the full box, so the centred
                                // stroke extends half its width past the edge.
                                drawRoundRect(
                                    color = dashColor,
                                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(cornerRadius),
                                    style = Stroke(
                                        width = stroke,
                                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 10f), 0f)
                                    )
                                )
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // Icon and label sit side by side, centred as a single group inside the 56
                        // dp tile.
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The content description is what accessibility services announce for
                            // the icon; the visible label follows it.
                            Icon(
                                imageVector = Icons.Filled.AddCircle,
                                contentDescription = "Add Custom Command",
                                modifier = Modifier.size(24.dp),
                                tint = themeColor.dorribexRed
                            )

                            Spacer(modifier = Modifier.width(8.dp))

                            Text(
                                text = "添加自定义指令",
                                color = themeColor.dorribexRed,
                                style = MaterialTheme.typography.bodyLarge
                            )
                        }
                    }
                }
            }
       }
    }
}
