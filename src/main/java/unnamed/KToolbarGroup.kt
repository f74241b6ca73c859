/*
 * Serializable named group of items with an enable flag and optional label; id returns the name.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class KToolbarGroup(
    val name: String,
    val enable: Boolean,
    val label: String? = null,
    val items: List<KToolbarItem>,
) {
    val id: String
        get() = name
}
