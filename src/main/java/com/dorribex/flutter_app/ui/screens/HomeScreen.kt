package com.dorribex.flutter_app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.dorribex.flutter_app.ui.viewmodels.AppViewModel
import com.dorribex.utils.DeviceTypeHolder
import unnamed.NavScreen
import unnamed.PrivacyPolicyPage

/**
 * Until the policy is read, nothing else shows. After that, only logged-in phone users get
 * NavScreen; tablets and logged-out users get DorribexDocScreen.
 */
@Composable
fun HomeScreen(appViewModel: AppViewModel) {
    val userState = appViewModel.userState.collectAsState()

    if (!userState.value.hasReadPolicy) {
        PrivacyPolicyPage()
    } else {
        if(userState.value.isLoggedIn && !DeviceTypeHolder.isTablet()) {
            NavScreen()
        } else {
            DorribexDocScreen(appViewModel)
        }
    }
}
