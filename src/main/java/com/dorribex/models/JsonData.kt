/*
 * Sealed tree modelling arbitrary JSON values, serialized through the custom JsonDataSerializer
 * rather than generated code.
 */
package com.dorribex.models

import kotlinx.serialization.Serializable

@Serializable(with = JsonDataSerializer::class)
sealed class JsonData {
    data class JsonString(val value: String) : JsonData()
    data class JsonMap(val value: Map<String, JsonData>) : JsonData()
    data class JsonArray(val value: List<JsonData>) : JsonData()
    /**
     * Every number, integer or fractional, is held as a Double.
     */
    data class JsonNumber(val value: Double) : JsonData()
    data class JsonBoolean(val value: Boolean) : JsonData()
    object JsonNull : JsonData()
}
