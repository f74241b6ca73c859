/*
 * Serializable toolbar state: visibility, its groups, and the index of the current group.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class KToolbar(
        val visible: Boolean,
        val index: Int,
        val groups: List<KToolbarGroup>
) {
    /**
     * Null when index falls outside the groups' range.
     */
    val currentName: String?
        get() = groups.getOrNull(index)?.name
}
