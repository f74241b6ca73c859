/*
 * Converts plain Kotlin and org.json values into the JsonData tree, parses JSON text into it, and
 * reads typed values back out. Each reader returns null when the node has a different shape.
 */
package com.dorribex.models

import com.dorribex.utils.json
import org.json.JSONArray
import org.json.JSONObject

/** Wraps a plain value (null, JsonData, String, Boolean, Number, Map, Iterable, Array, org.json) as JsonData. */
fun toJsonData(value: Any?): JsonData = when (value) {
    // JSONObject.NULL is org.json's null marker, so it becomes JsonNull just like Kotlin null.
    null, JSONObject.NULL -> JsonData.JsonNull
    is JsonData -> value
    is String -> JsonData.JsonString(value)
    is Boolean -> JsonData.JsonBoolean(value)
    is Number -> JsonData.JsonNumber(value.toDouble())
    is Map<*, *> -> JsonData.JsonMap(value.entries.associate { it.key.toString() to toJsonData(it.value) })
    is Iterable<*> -> JsonData.JsonArray(value.map { toJsonData(it) })
    is Array<*> -> JsonData.JsonArray(value.map { toJsonData(it) })
    is JSONObject -> JsonData.JsonMap(value.keys().asSequence().associateWith { toJsonData(value.get(it)) })
    is JSONArray -> JsonData.JsonArray((0 until value.length()).map { toJsonData(value.get(it)) })
    else -> JsonData.JsonString(value.toString())
}

/**
 * The JvmName avoids a JVM signature clash with the top-level toJsonData(Any?) in the same file.
 */
@JvmName("toJsonDataOrNull")
fun Any?.toJsonData(): JsonData? = this?.let { toJsonData(it) }

/**
 * Malformed text gives null instead of throwing.
 */
fun parseJsonToJsonData(text: String): JsonData? =
    runCatching { json.decodeFromString(JsonDataSerializer, text) }.getOrNull()

fun JsonData?.asString(): String? = (this as? JsonData.JsonString)?.value

/**
 * A number is truncated toward zero, so 2.9 gives 2. A string counts only when it is whole integer
 * text, such as "42".
 */
fun JsonData?.asInt(): Int? = when (this) {
    is JsonData.JsonNumber -> value.toInt()
    is JsonData.JsonString -> value.toIntOrNull()
    else -> null
}

/**
 * Elements that are not strings are dropped, so ["a", 1, "b"] gives ["a", "b"].
 */
fun JsonData?.asStringList(): List<String>? = (this as? JsonData.JsonArray)?.value?.mapNotNull { it.asString() }

/** The plain value: String, Double, Boolean, null, List or Map. */
fun JsonData?.toValue(): Any? = when (this) {
    null, JsonData.JsonNull -> null
    is JsonData.JsonString -> value
    is JsonData.JsonNumber -> value
    is JsonData.JsonBoolean -> value
    is JsonData.JsonArray -> value.map { it.toValue() }
    is JsonData.JsonMap -> value.mapValues { it.value.toValue() }
}

/**
 * A non-map node gives null. Nested values come back as plain values through toValue.
 */
fun JsonData?.asMap(): Map<String, Any?>? = (this as? JsonData.JsonMap)?.value?.mapValues { it.value.toValue() }
