/*
 * Reads and writes an attribute as either a JSON string or a JSON array of strings, mapping them
 * to the two AttributeItem cases. Decoding inspects the raw JSON element to choose the case, and
 * encoding picks the string or list serializer to match.
 */
package com.dorribex.models

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

object AttributeItemSerializer : KSerializer<AttributeItem> {
    private val stringSerializer = String.serializer()
    private val listSerializer = ListSerializer(stringSerializer)
    /**
     * The descriptor reports a plain string, although list values are written through the list
     * serializer.
     */
    override val descriptor: SerialDescriptor = stringSerializer.descriptor

    override fun deserialize(decoder: Decoder): AttributeItem {
        // 尝试解码为JSON元素
        val jsonDecoder = decoder as? JsonDecoder 
            ?: throw IllegalStateException("This serializer can only be used with JSON")
        // Reading the whole element first lets the code check its shape before choosing a case.
        val element = jsonDecoder.decodeJsonElement()

        return when {
            // 如果是字符串类型
            element is JsonPrimitive && element.isString -> {
                AttributeItem.StringValue(element.content)
            }
            // 否则按数组类型处理
            else -> {
                // Every entry must be a primitive, and content yields unquoted text, so ["a", 1]
                // becomes ["a", "1"]; a nested array or object makes jsonPrimitive throw.
                val list = element.jsonArray.map { it.jsonPrimitive.content }
                AttributeItem.ListValue(list)
            }
        }
    }

    override fun serialize(
        encoder: Encoder,
        value: AttributeItem
    ) {
        // A StringValue is written as a bare string and a ListValue as an array, the same shapes
        // deserialize reads back into those cases.
        when (value) {
            is AttributeItem.StringValue -> encoder.encodeSerializableValue(stringSerializer, value.value)
            is AttributeItem.ListValue -> encoder.encodeSerializableValue(listSerializer, value.values)
        }
    }
}
