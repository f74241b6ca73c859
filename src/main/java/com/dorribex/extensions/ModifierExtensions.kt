package com.dorribex.extensions

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The gap kept between bottom content and the navigation bar. */
fun Modifier.navBarPadding(): Modifier = this.padding(bottom = 8.dp)
