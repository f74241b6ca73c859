/*
 * Koin module definitions that wire the app's shared services, repositories, Retrofit-backed APIs
 * and ViewModels. appModule serves the running app, while previewModule is a smaller set for
 * Compose previews that uses in-memory preferences. Koin resolves every get() by type when a
 * definition is first requested, so the order of declarations inside a module does not matter.
 */
package com.dorribex.di

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.dorribex.core.eventbus.EventBus
import com.dorribex.core.flt.FlutterEngineManager
import com.dorribex.core.http.PageApi
import com.dorribex.core.http.RetrofitProvider
import com.dorribex.core.http.DorribexApi
import com.dorribex.core.repository.AISseRepository
import com.dorribex.core.repository.CustomCommandRepository
import com.dorribex.core.repository.SpaceRepository
import com.dorribex.core.repository.DorribexHttpRepository
import com.dorribex.core.shared_preferences.FakeSharedPreferences
import com.dorribex.flutter_app.config.AppEnvironment
import com.dorribex.flutter_app.navigation.ComposeNavController
import com.dorribex.flutter_app.ui.screens.quickadd.viewmodel.AIResultViewModel
import com.dorribex.flutter_app.ui.viewmodels.AppNavigator
import com.dorribex.flutter_app.ui.viewmodels.AppViewModel
import com.dorribex.flutter_app.ui.viewmodels.CustomCommandViewModel
import com.dorribex.flutter_app.ui.viewmodels.FeaturesViewModel
import com.dorribex.flutter_app.ui.viewmodels.RecordingViewModel
import com.dorribex.flutter_app.ui.viewmodels.SelectPageViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.dsl.singleOf
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

val appModule = module {
    // Application 实例
    single { androidContext().applicationContext as Application }

    // EventBus 单例
    single { EventBus() }

    // Compose 导航控制器 (单例)
    single { ComposeNavController() }

    // SharedPreferences
    single<SharedPreferences> {
        // MODE_PRIVATE keeps the file readable only by this app. Any code in the app that opens
        // the same file name sees the same values.
        androidContext().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
    }

    // AppEnvironment
    single { AppEnvironment(get()) }

    // Repository
    singleOf(::SpaceRepository)
    // singleOf fills the constructor's parameters by type from the loaded modules and keeps one
    // shared instance.
    singleOf(::CustomCommandRepository)

    // FlutterEngineManager
    single { FlutterEngineManager(androidContext(), get(), get()) }

    // Retrofit + PageApi
    single { RetrofitProvider(get(), get()) }
    // PageApi and DorribexApi are both built from the same Retrofit instance, so they share its
    // configuration.
    single<PageApi> { get<RetrofitProvider>().retrofit.create(PageApi::class.java) }

    // AI SSE 仓库
    singleOf(::AISseRepository)

    // DorribexHttpRepository (Retrofit)
    single { DorribexHttpRepository(get<RetrofitProvider>().retrofit.create(DorribexApi::class.java)) }

    // ViewModel
    viewModelOf(::FeaturesViewModel)
    // viewModelOf builds each ViewModel through its constructor, resolving the arguments by type,
    // and scopes it to the requesting ViewModelStoreOwner rather than making it a singleton.
    viewModelOf(::CustomCommandViewModel)
    viewModelOf(::AppViewModel)
    viewModelOf(::SelectPageViewModel)
    viewModelOf(::RecordingViewModel)

    // AI对话结果页面 ViewModel (需要 AppNavigator 参数，每次注入时创建新实例)
    viewModel { params ->
        AIResultViewModel(params.get<AppNavigator>(), get(), get(), get(), get(), get())
    }
}

/**
 * Compose Preview 模块（SharedPreferences 使用 FakeSharedPreferences）
 * 用于在 @Preview 中提供 ViewModel 依赖
 */
val previewModule = module {
    // Only the types declared here can be resolved in previews, so a preview needing another
    // repository or ViewModel fails to resolve it.
    single { EventBus() }
    single { ComposeNavController() }

    singleOf(::SpaceRepository)
    // Every dependent that requests SharedPreferences here gets this fake instead of the named
    // preference file.
    single<SharedPreferences> { FakeSharedPreferences() }
    single { AppEnvironment(get()) }
    // androidContext() requires Koin to be started with an Android context, even in previews.
    single { FlutterEngineManager(androidContext(), get(), get()) }
    single { RetrofitProvider(get(), get()) }
    single<PageApi> { get<RetrofitProvider>().retrofit.create(PageApi::class.java) }

    // DorribexHttpRepository (Retrofit)
    single { DorribexHttpRepository(get<RetrofitProvider>().retrofit.create(DorribexApi::class.java)) }

    // FeaturesViewModel and AppViewModel are the only ViewModels this module can provide.
    viewModelOf(::FeaturesViewModel)
    viewModelOf(::AppViewModel)
}

/**
 * 创建 Retrofit API 接口实例
 */
inline fun <reified T : Any> createApiService(retrofitProvider: RetrofitProvider): T {
    // Because T is reified, T::class.java is known at each call site, so
    // createApiService<PageApi>(provider) builds the same interface as the PageApi definition
    // above.
    return retrofitProvider.retrofit.create(T::class.java)
}
