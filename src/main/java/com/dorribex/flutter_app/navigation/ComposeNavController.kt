/*
 * Forwards navigation calls to a NavHostController that must first be set with setNavController;
 * until then every call does nothing, the checks return false and the getters return null. Going
 * back is allowed only when a previous back stack entry exists, and the route checks compare the
 * current destination's route with Route strings.
 */
package com.dorribex.flutter_app.navigation

import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class ComposeNavController : NavigationHandler {
    private var navController: NavHostController? = null

    fun setNavController(controller: NavHostController) {
        navController = controller
    }

    fun getNavController(): NavHostController? {
        return navController
    }

    override fun navigateTo(route: String) {
        navController?.navigate(route)
    }

    /**
     * Pops the current screen; at the root (Home) there is nothing below it, so Home stays.
     */
    override fun navigateBack() {
        if (canGoBack()) navController?.popBackStack()
    }

    fun getPreviousBackStackEntry():NavBackStackEntry?{
        return navController?.previousBackStackEntry
    }

    override fun canGoBack(): Boolean {
        return navController?.previousBackStackEntry != null
    }

    fun isExistDocRoute():Boolean{
        return navController?.currentBackStackEntry?.destination?.route == Route.DorribexDoc.route
    }

    fun isHomeRoute():Boolean{
        return navController?.currentBackStackEntry?.destination?.route == Route.Home.route
    }

    fun popRoot(){
        // Because inclusive is false, Home itself stays and only the entries above it are removed.
        navController?.popBackStack(Route.Home.route,inclusive = false)
    }

}
