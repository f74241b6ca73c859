/*
 * Shows a full-width, top-aligned row of caller content that either slides vertically in and out
 * or simply appears and disappears, depending on the animated flag.
 */
package com.dorribex.flutter_app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun AnimatedRow(
    visible: Boolean,
    modifier: Modifier = Modifier,
    animated:Boolean = true,
    durationMillis: Int = 300,
    content: @Composable RowScope.() -> Unit
) {
    if(animated){
        AnimatedVisibility(
            visible = visible,
            modifier = modifier,
            enter = slideInVertically(
                animationSpec = tween(durationMillis = durationMillis, easing = FastOutSlowInEasing),
                initialOffsetY = {it}
            ),
            exit = slideOutVertically(
                animationSpec = tween(durationMillis = durationMillis, easing = FastOutSlowInEasing),
                targetOffsetY = {it }
            )
        ){
            // Here the caller's modifier sits on AnimatedVisibility, so the inner row gets a fresh
            // fillMaxWidth instead.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ){
                content()
            }
        }
    }else{
        // Without animation the row is added or removed instantly, and durationMillis has no
        // effect.
        if(visible){
            Row(
                modifier = modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ){
                content()
            }
        }
    }

}
