/*
 * Holds an attribute as either one string or a list of strings, with a custom serializer.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable(with = AttributeItemSerializer::class)
sealed class AttributeItem {
    @Serializable
    data class StringItem(val value: String) : AttributeItem()

    @Serializable
    data class ListItem(val value: List<String>) : AttributeItem()
}
