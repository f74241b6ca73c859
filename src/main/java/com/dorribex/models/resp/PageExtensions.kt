package com.dorribex.models.resp

import com.dorribex.models.WSPage
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import unnamed.AttributeItem

fun Page.toWSPage(): WSPage = WSPage(
    pageId = id,
    icon = icon ?: emptyList(),
    title = listOf(listOf(AttributeItem.StringItem(title))),
)

/** A page icon: a list such as ["emoji", "📄"], or a single string taken as a one-entry list. */
object IconSerializer : KSerializer<List<String>?> {
    private val listSerializer = ListSerializer(String.serializer()).nullable
    override val descriptor = listSerializer.descriptor

    override fun deserialize(decoder: Decoder): List<String>? {
        val element = (decoder as? JsonDecoder)?.decodeJsonElement() ?: return listSerializer.deserialize(decoder)
        return when (element) {
            is JsonNull -> null
            is JsonPrimitive -> listOf(element.content)
            is JsonArray -> element.map { (it as? JsonPrimitive)?.content ?: it.toString() }
            else -> null
        }
    }

    override fun serialize(encoder: Encoder, value: List<String>?) = listSerializer.serialize(encoder, value)
}
