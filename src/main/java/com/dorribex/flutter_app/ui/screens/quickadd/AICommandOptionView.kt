/*
 * Renders one AI command as a tappable card, styled from the theme colors held by
 * LocalColorViewModel and from the caller's isSelected flag. The collected theme color feeds every
 * color here, and isSelected drives three animated colors and the animated border width, all over
 * 200 ms, so selecting or deselecting a card fades the red outline and the emoji circle's tint in
 * or out together. Inside the card, a row holds the emoji circle, the title and description text,
 * and optional edit and delete buttons. A tap anywhere on the card calls onTap, while the buttons
 * call their own optional callbacks.
 */
package com.dorribex.flutter_app.ui.screens.quickadd

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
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
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.kyant.capsule.ContinuousRoundedRectangle
import com.dorribex.flutter_app.ui.components.CustomIconButton
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import com.dorribex.models.AICommand

/**
 * onTap is required, but onEdit and onDelete may stay null; the showEdit and showDelete flags, not
 * the callbacks, decide whether each button appears.
 */
@Composable
fun AICommandOptionView(
    command: AICommand,
    isSelected: Boolean,
    modifier: Modifier = Modifier,
    showDelete: Boolean = false,
    showEdit: Boolean = false,
    onDelete: (() -> Unit)? = null,
    onEdit: (() -> Unit)? = null,
    onTap: () -> Unit
) {
    val themeViewModel = LocalColorViewModel.current
    // collectAsState recomposes this view whenever the theme flow emits, so every color below
    // follows a theme change.
    val currentThemeColor by themeViewModel.currentThemeColor.collectAsState()

    // The target ignores isSelected, so this value only animates when the theme itself changes.
    val backgroundColor by animateColorAsState(
        targetValue = currentThemeColor.commonOverlayPressColor,
        animationSpec = tween(200), label = "backgroundColor"
    )
    // When selected, the red is forced to full alpha whatever alpha the theme holds; on deselect
    // it fades to transparent.
    val borderColor by animateColorAsState(
        targetValue = if (isSelected) currentThemeColor.dorribexRed.copy(alpha = 1.0f) else Color.Transparent,
        animationSpec = tween(200), label = "borderColor"
    )
    val emojiBackgroundColor by animateColorAsState(
        targetValue = if (isSelected) currentThemeColor.dorribexRedBG else Color.Transparent,
        animationSpec = tween(200), label = "emojiBackgroundColor"
    )
    // Width moves between 0 dp and 1 dp on the same 200 ms tween as the colors, so the outline
    // thins as it fades.
    val borderWidth by animateDpAsState(
        targetValue = if (isSelected) 1.dp else 0.dp,
        animationSpec = tween(200), label = "borderWidth"
    )


    // The caller's modifier comes first, so its padding sits outside the clip. Clipping before
    // background makes the fill take the 18 dp rounded shape. The border repeats that shape so it
    // follows the clipped edge. clickable comes last, so the whole card is the tap area.
    Box(
        modifier = modifier
            .clip(ContinuousRoundedRectangle(18.dp))
            .background(backgroundColor)
            .fillMaxWidth()
            .border(
                width = borderWidth,
                color = borderColor,
                shape = ContinuousRoundedRectangle(18.dp)
            )
            .clickable(onClick = onTap)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .size(40.dp)
                    .background(emojiBackgroundColor, CircleShape)
            ) {
                // The emoji is centred in a fixed 40 dp circle whose fill is transparent unless
                // the card is selected.
                Text(text = command.emoji, fontSize = 20.sp)
            }

            // weight(1f) gives the text column whatever width the emoji circle and buttons leave
            // over, so long titles never push the buttons out.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = command.title,
                    color = currentThemeColor.commonLevel1BaseColor,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                // The description is capped at two lines, so the card height stays bounded.
                Text(
                    text = command.description,
                    color = currentThemeColor.commonLevel2BaseColor,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 2
                )
            }

            // The button row is only composed when at least one button is shown, so no empty slot
            // or extra 16 dp gap appears otherwise.
            if (showEdit || showDelete) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    if (showEdit) {
                        // If onEdit is null, the button still shows but tapping it does nothing.
                        CustomIconButton(
                            onClick = { onEdit?.invoke() },
                            imageVector = Icons.Default.Edit,
                            contentDescription = "Edit Command",
                            iconSize = 24.dp,
                            circleSize = 28.dp,
                            backgroundColor = currentThemeColor.commonGray5Color,
                            iconColor = currentThemeColor.commonLevel2BaseColor,
                            buttonSize = 28.dp
                        )
                    }
                    if (showDelete) {
                        // If onDelete is null, tapping does nothing. The icon uses the theme red,
                        // unlike the edit icon's grey.
                        CustomIconButton(
                            onClick = { onDelete?.invoke() },
                            imageVector = Icons.Default.Delete,
                            contentDescription = "Delete Command",
                            iconSize = 24.dp,
                            circleSize = 28.dp,
                            backgroundColor = currentThemeColor.commonGray5Color,
                            iconColor = currentThemeColor.dorribexRed,
                            buttonSize = 28.dp
                        )
                    }
                }
            }
        }
    }
}
