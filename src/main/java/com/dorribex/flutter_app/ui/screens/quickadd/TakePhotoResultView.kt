/*
 * Shows the AI result screen for a photo taken during quick add. The screen has a themed top bar
 * and a column that hosts AIResultView, which is configured with the photo Uri, the current space
 * id, the activity-scoped FeaturesViewModel and the HTTP repository. When another destination
 * leaves a page id under "selected_page" in the saved state, it is passed to the view model once
 * and then cleared. The toolbar icon and the system back button share one action: from Idle it
 * leaves the screen, and from any other AI state it first resets to Idle.
 */
package com.dorribex.flutter_app.ui.screens.quickadd

import androidx.compose.material3.Text
import com.dorribex.core.theme.ThemeColor
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import com.dorribex.core.repository.SpaceRepository
import com.dorribex.core.repository.DorribexHttpRepository
import com.dorribex.extensions.findActivity
import com.dorribex.extensions.navBarPadding
import com.dorribex.flutter_app.MainActivity
import com.dorribex.flutter_app.ui.screens.quickadd.viewmodel.AIResultViewModel
import com.dorribex.flutter_app.ui.viewmodels.FeaturesViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalAppViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf

@Composable
fun TakePhotoResultScreen(
    navController: NavHostController,
    imageUri: Uri,
    repository: SpaceRepository = koinInject(),
    // Built by Koin with the navigator its constructor takes, as TakePhotoRoute does.
    model: AIResultViewModel = LocalAppViewModel.current.let { app -> koinViewModel { parametersOf(app) } }
) {
    // Each collectAsState read recomposes the screen when the theme, the current space or the AI
    // state changes, and backAction relies on the latest aiState.
    val colorViewModel = LocalColorViewModel.current
    val currentTheme by colorViewModel.currentThemeColor.collectAsState()
    val space by repository.currentSpace.collectAsState()
    val aiState by model.aiState.collectAsState()

    // 监听返回
    val currentBackStackEntry = navController.currentBackStackEntry
    // Keyed on the current back stack entry, so the effect runs again when that entry changes.
    // Removing the key after reading it stops the same page id from being applied on a later run.
    LaunchedEffect(currentBackStackEntry) {
        currentBackStackEntry?.savedStateHandle?.let { savedState ->
            if (savedState.contains("selected_page")) {
                // 安全地获取页面ID并更新到 ViewModel
                savedState.get<String>("selected_page")?.let { pageId ->
                    model.setLastSelectPage(pageId)
                    // 获取后移除
                    savedState.remove<String>("selected_page")
                }
            }
        }
    }

    // For example, with a result showing (a non-Idle state), the first back press only sets Idle
    // and the screen stays. The second press finds Idle and pops the back stack.
    val backAction: () -> Unit = {
        when (aiState) {
            AIProcessingState.Idle -> {
                navController.popBackStack()
            }

            else -> {
                model.setAIState(AIProcessingState.Idle)
            }
        }

    }

    // While the screen is composed, the system back button takes the same path as the toolbar icon
    // instead of popping directly.
    BackHandler(onBack = backAction)

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    TakePhotoResultTitle(currentTheme)
                },
                navigationIcon = {
                    TakePhotoResultNavigationIcon(backAction, currentTheme)
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = currentTheme.commonBgZ1Color),
            )
        },
        containerColor = currentTheme.commonBgZ1Color,
        contentColor = currentTheme.commonBgZ1Color,
    ) { innerPadding ->
        val context = LocalContext.current
        val modifier = Modifier
            .padding(innerPadding)
            .navigationBarsPadding()
            .navBarPadding()
            .fillMaxWidth()
        Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // FeaturesViewModel is requested with MainActivity as its store owner, so it is the
            // activity's shared instance rather than one scoped to this destination. The space id
            // is null when there is no current space.
            AIResultView(
                navController,
                config = TakePhotoResultConfiguration(context, imageUri, space?.id, koinViewModel<FeaturesViewModel>(viewModelStoreOwner = LocalContext.current.findActivity() as MainActivity), dorribexHttpRepository = koinInject<DorribexHttpRepository>()),
                aiResultViewModel = model,
                onDone = { navController.popBackStack() }
            )
        }
    }
}

@Composable
fun TakePhotoResultTitle(currentTheme: ThemeColor) {
    // The title text is fixed and uses the theme's level-1 base color.
    Text(text = "拍照记录", color = currentTheme.commonLevel1BaseColor)
}

/**
 * This delegates to AIResultBackIcon, so a tap on the icon runs the same backAction that
 * BackHandler uses.
 */
@Composable
fun TakePhotoResultNavigationIcon(backAction: () -> Unit, currentTheme: ThemeColor) = AIResultBackIcon(backAction, currentTheme)
