package com.dorribex.flutter_app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// 缓存的 Composable 单例

internal object ComposableSingletonsDorribexViewScreenShot {

    internal val `lambda-1`: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            Icons.Default.ArrowBack, "\u8FD4\u56DE"
        )
    }

    /**
     * Same icon as lambda-1 but tinted transparent, so it takes up space without being visible.
     */
    internal val `lambda-2`: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            Icons.Default.ArrowBack, "\u8FD4\u56DE",
            tint = Color.Transparent
        )
    }

    /**
     * Button with a no-op click and invisible icon: it fills a back button's slot in the row but
     * neither shows nor does anything.
     */
    internal val `lambda-3`: @Composable RowScope.() -> Unit = {
        IconButton(onClick = {}, content = `lambda-2`)
    }
}
