/*
 * Derives a page's display title from serialized nested title runs.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class Attributes(val title: List<List<AttributeItem>>? = null) {

    /**
     * Joins each run's first string item; null or all-empty runs yield the fixed default title.
     */
    val pageTitle: String
        get() = (title ?: listOf(listOf(AttributeItem.StringItem("")))).joinToString("") {
            (it.getOrNull(0) as? AttributeItem.StringItem)?.value ?: ""
        }.let { if (it.isEmpty()) "新页面" else it }

}
