/*
 * Adds the token from tokenProvider, read anew for each request, as a Cookie header of the form
 * token=<value>; when the provider gives null or blank, the request goes out unchanged.
 */
package com.dorribex.core.http

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthInterceptor(
    private val tokenProvider: () -> String?
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = tokenProvider()
        val request = chain.request()
        return if (token.isNullOrBlank()) {
            chain.proceed(request)
        } else {
            chain.proceed(
                request.newBuilder()
                    .addHeader("Cookie", "token=$token")
                    .build()
            )
        }
    }
}
