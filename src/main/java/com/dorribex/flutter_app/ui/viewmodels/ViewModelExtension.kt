/*
 * Provides a Compose helper that resolves a Koin view model from the hosting MainActivity's
 * ViewModelStore, so every call in one activity gets the same instance per class. It builds
 * default extras from that activity and passes the current Koin scope with no key, qualifier or
 * parameters.
 */
package com.dorribex.flutter_app.ui.viewmodels

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import com.dorribex.extensions.findActivity
import com.dorribex.flutter_app.MainActivity
import org.koin.compose.currentKoinScope
import org.koin.viewmodel.defaultExtras
import org.koin.viewmodel.resolveViewModel

/**
 * 在任何 Compose 函数中都能获取到宿主 Activity 的 ViewModelStoreOwner
 * 在同当个 Activity 中多次调用，都保持同一个实例
 */
@Composable
inline fun <reified T : ViewModel> koinActivityViewModel(): T {
    // If the host is not MainActivity, the cast throws.
    val context = LocalContext.current.findActivity() as MainActivity

    val owner = context
    val defaultExtras = defaultExtras(owner)

    val scope = currentKoinScope()

    return resolveViewModel(
        vmClass = T::class,
        viewModelStore = owner.viewModelStore,
        key = null,
        extras = defaultExtras,
        qualifier = null,
        scope = scope,
        parameters = null
    )
}
