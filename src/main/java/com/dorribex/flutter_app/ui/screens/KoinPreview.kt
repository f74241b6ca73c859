package com.dorribex.flutter_app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import com.dorribex.flutter_app.ui.viewmodels.ColorViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import org.koin.compose.KoinApplicationPreview
import org.koin.core.module.Module

/**
 * Preview wrapper that supplies Koin from module and a fresh ColorViewModel through
 * LocalColorViewModel.
 */
@Composable
fun KoinPreview(
    module: Module,
    content: @Composable () -> Unit,
) {
    // A Koin application of its own with only module, so the global context is neither needed nor
    // started again by another preview or a recomposition.
    KoinApplicationPreview(application = { modules(module) }) {
        val colorViewModel =
            remember {
                ColorViewModel()
            }

        CompositionLocalProvider(LocalColorViewModel provides colorViewModel) {
            content()
        }
    }
}
