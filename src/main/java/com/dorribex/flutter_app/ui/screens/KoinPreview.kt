package com.dorribex.flutter_app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import com.dorribex.flutter_app.ui.viewmodels.ColorViewModel
import com.dorribex.flutter_app.ui.viewmodels.localColorViewModel
import org.koin.compose.KoinContext
import org.koin.core.context.GlobalContext
import org.koin.core.module.Module

/**
 * Preview wrapper that supplies Koin from module and a fresh ColorViewModel through
 * localColorViewModel.
 */
@Composable
fun KoinPreview(
    module: Module,
    content: @Composable () -> Unit,
) {
    // Starts global Koin with only module so KoinContext below resolves from it.
    GlobalContext.startKoin { modules(module) }

    KoinContext {
        val colorViewModel =
            remember {
                ColorViewModel()
            }

        CompositionLocalProvider(localColorViewModel provides colorViewModel) {
            content()
        }
    }
}
