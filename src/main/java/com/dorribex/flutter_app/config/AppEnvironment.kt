/*
 * Picks the app environment from a saved preference and derives every domain and page URL from it.
 * AppConfig also turns itself into the argument map passed to Flutter.
 */
package com.dorribex.flutter_app.config

import android.content.SharedPreferences
import io.flutter.plugins.webviewflutter.constant.AppConstant

/** 应用运行环境；value 传给 Flutter 的 APP_ENV */
enum class AppEnv(val envName: String, val value: String) {
    DEV("开发", "dev"),
    PROD("正式", "prod"),
}

/**
 * 一个环境的域名。system properties dorribex.apiDomain / dorribex.dorribexDomain, when set, point
 * both environments at another server (e.g. a server on this machine).
 */
data class AppConfig(val dorribexDomain: String, val apiDomain: String, val appEnv: AppEnv) {
    fun toFlutterArgs(): Map<String, String> = mapOf(
        "env" to appEnv.value,
        "dorribexDomain" to dorribexDomain,
        "apiDomain" to apiDomain,
    )

    companion object {
        // The web domain is LOGOUT_URL with its last path segment cut off, so "a/b/logout" gives
        // "a/b". Here env only sets appEnv, so DEV and PROD get the same domains unless the system
        // properties say otherwise.
        fun of(env: AppEnv) = AppConfig(
            dorribexDomain = System.getProperty("dorribex.dorribexDomain") ?: AppConstant.LOGOUT_URL.substringBeforeLast('/'),
            apiDomain = System.getProperty("dorribex.apiDomain") ?: AppConstant.API_URL,
            appEnv = env,
        )
    }
}

class AppEnvironment(private val sharedPreferences: SharedPreferences) {
    /**
     * A missing or unknown saved value falls back to PROD. The match is on value ("dev" or
     * "prod"), not on the enum name.
     */
    val appEnv: AppEnv = sharedPreferences.getString(KEY_ENV, null)
        ?.let { saved -> AppEnv.entries.firstOrNull { it.value == saved } } ?: AppEnv.PROD

    /**
     * Read once at construction, so saveEnv changes nothing for an instance that already exists.
     */
    val config: AppConfig = AppConfig.of(appEnv)

    val dorribexSearchUrl get() = "${config.dorribexDomain}/search"
    val dorribexDayUrl get() = "${config.dorribexDomain}/daily"
    val dorribexTemplateUrl get() = "${config.dorribexDomain}/template"
    val dorribexNewPageUrl get() = "${config.dorribexDomain}/new"
    val dorribexLogoutUrl get() = "${config.dorribexDomain}/logout"

    fun getDorribexUrl(): String = config.dorribexDomain

    /**
     * blockId becomes a URL fragment: ("p1", "b2") gives "<domain>/p1#b2", and a null blockId
     * gives "<domain>/p1".
     */
    fun pageUrl(pageId: String, blockId: String?): String =
        "${config.dorribexDomain}/$pageId" + (blockId?.let { "#$it" } ?: "")

    /** Takes effect at the next start (EnvScreen closes the app after saving). */
    fun saveEnv(env: AppEnv) {
        // commit writes synchronously, so the value is stored before the app is closed.
        sharedPreferences.edit().putString(KEY_ENV, env.value).commit()
    }

    companion object {
        const val KEY_ENV = "flutter.appEnv"
    }
}
