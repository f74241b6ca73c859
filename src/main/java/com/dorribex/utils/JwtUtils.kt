package com.dorribex.utils

import android.util.Base64
import org.json.JSONObject

object JwtUtils {
    /** The user id claim (userId, else sub) of a JWT's payload; null when the token is not a JWT. */
    fun getUserIdFromToken(token: String): String? = runCatching {
        val payload = token.split('.').getOrNull(1) ?: return null
        val claims = JSONObject(String(Base64.decode(payload, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
        listOf("userId", "sub").firstNotNullOfOrNull { key -> claims.optString(key).takeIf { it.isNotEmpty() } }
    }.getOrNull()
}
