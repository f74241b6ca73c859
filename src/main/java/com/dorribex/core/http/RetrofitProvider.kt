/*
 * Builds one Retrofit instance that sends API calls through an OkHttp client with the cookie
 * interceptor, against the current environment's domain, using the shared kotlinx JSON converter.
 */
package com.dorribex.core.http

import android.content.SharedPreferences
import com.dorribex.flutter_app.config.AppEnvironment
import com.dorribex.utils.json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

class RetrofitProvider(
    appEnvironment: AppEnvironment,
    sharedPreferences: SharedPreferences,
) {
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(AuthInterceptor { sharedPreferences.getString("flutter.cookie", null) })
        .build()

    /**
     * Trailing slashes are trimmed and exactly one is added back, so "api//" and "api" both become
     * "api/", as Retrofit requires.
     */
    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(appEnvironment.config.apiDomain.trimEnd('/') + "/")
        .client(okHttpClient)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
}
