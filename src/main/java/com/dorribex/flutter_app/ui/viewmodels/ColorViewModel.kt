/*
 * Holds the app's light or dark color state as flows that the UI observes. Explicit choices
 * (toggleTheme, setDarkTheme, setAppTheme with LIGHT or DARK) write the dark flag and the matching
 * ThemeColor together. Follow-system mode reads the current uiMode, hands night mode to
 * AppCompatDelegate, and then tracks configuration changes. Every writer updates isDarkMode and
 * currentThemeColor together, so the two stay in step.
 */
package com.dorribex.flutter_app.ui.viewmodels

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModel
import com.dorribex.core.theme.DarkColor
import com.dorribex.core.theme.LightColor
import com.dorribex.core.theme.ThemeColor
import com.dorribex.models.AppTheme
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ColorViewModel : ViewModel() {
    /**
     * Starts light, which matches the false default of the dark flag below.
     */
    private val _currentThemeColor = MutableStateFlow<ThemeColor>(LightColor.shared)
    val currentThemeColor: StateFlow<ThemeColor> = _currentThemeColor.asStateFlow()

    private val _isDarkMode = MutableStateFlow(false)
    val isDarkMode: StateFlow<Boolean> = _isDarkMode.asStateFlow()

    /**
     * When true, onConfigurationChanged applies system changes. toggleTheme and setDarkTheme leave
     * this flag untouched, so a later configuration change can override their choice.
     */
    private val _followSystemTheme = MutableStateFlow(false)
    val followSystemTheme: StateFlow<Boolean> = _followSystemTheme.asStateFlow()

    /**
     * 根据系统模式更新主题
     */
    fun updateThemeBasedOnSystem(context: Context) {
        val isSystemDark = isSystemDarkMode(context)
        _isDarkMode.value = isSystemDark

        // 根据系统模式设置AppCompatDelegate：跟随系统，而不是固定为此刻读到的模式
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

        _currentThemeColor.value = if (isSystemDark) {
            DarkColor.shared
        } else {
            LightColor.shared
        }
    }

    /**
     * Flips the flag first, then derives the color from the new value. For example, false becomes
     * true and DarkColor is set.
     */
    fun toggleTheme() {
        _isDarkMode.value = !_isDarkMode.value
        _currentThemeColor.value = if (_isDarkMode.value) {
            DarkColor.shared
        } else {
            LightColor.shared
        }
    }

    fun setDarkTheme(isDark: Boolean) {
        _isDarkMode.value = isDark
        _currentThemeColor.value = if (isDark) {
            DarkColor.shared
        } else {
            LightColor.shared
        }
    }

    /**
     * 根据 AppTheme 设置主题
     */
    fun setAppTheme(context: Context, appTheme: String) {
        // An unrecognised name falls back to LIGHT. SYSTEM skips setDarkTheme because
        // updateThemeBasedOnSystem sets both flows itself.
        val theme = AppTheme.findValue(appTheme) ?: AppTheme.LIGHT
        when (theme) {
            AppTheme.LIGHT -> {
                setFollowSystemTheme(context, false)
                setDarkTheme(false)
            }

            AppTheme.DARK -> {
                setFollowSystemTheme(context, false)
                setDarkTheme(true)
            }

            AppTheme.SYSTEM -> {
                setFollowSystemTheme(context, true)
            }
        }
    }

    /**
     * Only a switch to true refreshes from the system. Switching off keeps whatever colors were
     * last applied.
     */
    fun toggleFollowSystemTheme(context: Context) {
        _followSystemTheme.value = !_followSystemTheme.value

        if (_followSystemTheme.value) {
            updateThemeBasedOnSystem(context)
        }
    }

    fun setFollowSystemTheme(context: Context, follow: Boolean) {
        _followSystemTheme.value = follow
        if (follow) {
            updateThemeBasedOnSystem(context)
        }
    }

    /**
     * 检查系统是否处于深色模式
     */
    fun isSystemDarkMode(context: Context): Boolean {
        // Masks uiMode down to its night bits. Only NIGHT_YES counts, so NIGHT_NO and an undefined
        // mode both return false.
        val currentNightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * 当 Activity 配置发生变化时调用
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        // Does nothing unless following the system, and writes only when the new night bit differs
        // from the current dark flag.
        if (_followSystemTheme.value) {
            val isDark =
                (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            if (isDark != _isDarkMode.value) {
                _isDarkMode.value = isDark
                _currentThemeColor.value = if (isDark) DarkColor.shared else LightColor.shared
            }
        }
    }
}
