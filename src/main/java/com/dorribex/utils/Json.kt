package com.dorribex.utils

import kotlinx.serialization.json.Json

/** The app's JSON settings: unknown keys from the server are skipped, defaults are sent. */
@get:JvmName("appJson")
val json = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
    coerceInputValues = true
}

fun getJson(): Json = json
