/*
 * Converts between the JsonData tree and kotlinx.serialization JSON elements, so JsonData values
 * can be written and read only through a JSON format. Encoding builds a full JsonElement tree
 * recursively and writes it in one call. Decoding reads one whole JsonElement and maps it back
 * node by node. Arrays keep their order and objects keep their keys, while each value is converted
 * on its own.
 */
package com.dorribex.models

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull

/**
 * Custom JSON serializer for JsonData.
 * Handles serialization and deserialization of JSON values.
 */
object JsonDataSerializer : KSerializer<JsonData> {
    /**
     * A contextual descriptor with no elements; the actual shape comes from the JsonElement tree
     * at runtime.
     */
    @OptIn(InternalSerializationApi::class)
    override val descriptor: SerialDescriptor = buildSerialDescriptor("JsonData", SerialKind.CONTEXTUAL)

    override fun serialize(encoder: Encoder, value: JsonData) {
        // Only JSON formats supply a JsonEncoder; any other format gets a SerializationException
        // before anything is written.
        val jsonEncoder = encoder as? JsonEncoder
            ?: throw kotlinx.serialization.SerializationException("This serializer can only be used with JSON")
        // Children are converted through serializeToJsonElement, so an array of maps recurses down
        // to the primitives.
        val jsonElement = when (value) {
            is JsonData.JsonString -> JsonPrimitive(value.value)
            is JsonData.JsonNumber -> JsonPrimitive(value.value)
            is JsonData.JsonBoolean -> JsonPrimitive(value.value)
            is JsonData.JsonNull -> kotlinx.serialization.json.JsonNull
            is JsonData.JsonArray -> kotlinx.serialization.json.JsonArray(
                value.value.map { serializeToJsonElement(it) }
            )
            is JsonData.JsonMap -> kotlinx.serialization.json.JsonObject(
                value.value.mapValues { serializeToJsonElement(it.value) }
            )
        }
        // The tree is finished before this call, so a conversion error leaves nothing partly
        // written by this serializer.
        jsonEncoder.encodeJsonElement(jsonElement)
    }

    /**
     * Holds the same mapping as serialize; the recursion goes as deep as the value is nested.
     */
    private fun serializeToJsonElement(value: JsonData): kotlinx.serialization.json.JsonElement {
        return when (value) {
            is JsonData.JsonString -> JsonPrimitive(value.value)
            is JsonData.JsonNumber -> JsonPrimitive(value.value)
            is JsonData.JsonBoolean -> JsonPrimitive(value.value)
            is JsonData.JsonNull -> kotlinx.serialization.json.JsonNull
            is JsonData.JsonArray -> kotlinx.serialization.json.JsonArray(
                value.value.map { serializeToJsonElement(it) }
            )
            is JsonData.JsonMap -> kotlinx.serialization.json.JsonObject(
                value.value.mapValues { serializeToJsonElement(it.value) }
            )
        }
    }

    override fun deserialize(decoder: Decoder): JsonData {
        // Non-JSON decoders are rejected in the same way as in serialize.
        val jsonDecoder = decoder as? JsonDecoder
            ?: throw kotlinx.serialization.SerializationException("This serializer can only be used with JSON")
        // Reads the whole value as one element tree, then maps it.
        return deserializeJsonElement(jsonDecoder.decodeJsonElement())
    }

    /**
     * Deserializes a JsonElement into a JsonData.
     */
    private fun deserializeJsonElement(element: kotlinx.serialization.json.JsonElement): JsonData {
        return when (element) {
            // JsonNull is itself a JsonPrimitive, so it has to be matched first
            is kotlinx.serialization.json.JsonNull -> JsonData.JsonNull
            is kotlinx.serialization.json.JsonPrimitive -> when {
                // Quoted values are checked first, so "true" or "12" in quotes stays a JsonString.
                element.isString -> JsonData.JsonString(element.content)
                // Only unquoted true or false reach this branch.
                element.booleanOrNull != null -> JsonData.JsonBoolean(element.boolean)
                // Every unquoted number, whole or not, goes through double, so 42 becomes
                // JsonNumber(42.0).
                element.doubleOrNull != null -> JsonData.JsonNumber(element.double)
                else -> JsonData.JsonString(element.content)
            }
            is kotlinx.serialization.json.JsonArray -> JsonData.JsonArray(
                element.map { deserializeJsonElement(it) }
            )
            is kotlinx.serialization.json.JsonObject -> JsonData.JsonMap(
                element.mapValues { deserializeJsonElement(it.value) }
            )
        }
    }
}
