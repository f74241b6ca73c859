/*
 * Attribute value holding either a single string or a list of strings.
 */
package com.dorribex.models

sealed class AttributeItem {
    data class StringValue(val value: String) : AttributeItem()
    data class ListValue(val values: List<String>) : AttributeItem()
}
