/*
 * Maps AttributeItem to and from JSON without a type tag: StringItem as a bare string, ListItem as
 * a string array. Decoding reads the JSON element and picks the variant by its shape, so only a
 * JSON decoder is accepted.
 */
package unnamed

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

object AttributeItemSerializer : KSerializer<AttributeItem> {
    @OptIn(InternalSerializationApi::class)
    override val descriptor: SerialDescriptor = buildSerialDescriptor("AttributeItem", SerialKind.CONTEXTUAL)

    override fun serialize(encoder: Encoder, value: AttributeItem) {
        when (value) {
            is AttributeItem.StringItem -> encoder.encodeString(value.value)
            is AttributeItem.ListItem -> encoder.encodeSerializableValue(ListSerializer(String.serializer()), value.value)
        }
    }

    override fun deserialize(decoder: Decoder): AttributeItem {
        val jsonDecoder = decoder as? JsonDecoder ?: error("Can be deserialized only by JSON")
        val jsonElement = jsonDecoder.decodeJsonElement()
        return when {
            // A number, boolean or null falls through to the error branch.
            jsonElement is JsonPrimitive && jsonElement.isString -> AttributeItem.StringItem(jsonElement.content)
            // Array elements must be primitives and are read as text, so [1, "a"] yields ["1",
            // "a"]; a nested array or object throws.
            jsonElement is JsonArray -> AttributeItem.ListItem(jsonElement.map { it.jsonPrimitive.content })
            else -> error("Unknown type for AttributeItem: $jsonElement")
        }
    }
}
