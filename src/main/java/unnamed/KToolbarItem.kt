/*
 * Serializable item with state flags and an optional JSON string value that is lazily parsed into
 * a map; equality covers only the name and the flags.
 */
package unnamed

import com.dorribex.models.asMap
import com.dorribex.models.parseJsonToJsonData
import kotlinx.serialization.Serializable

@Serializable
data class KToolbarItem(
    val name: String,
    val active: Boolean = false,
    val visible: Boolean = true,
    val enable: Boolean = true,
    val value: String? = null,
) {
    val id: String
        get() = name

    /**
     * Computed once on first access and then cached; it is null when value is null, when the
     * parser returns null, or when parsing throws.
     */
    val valueMap: Map<String, Any?>? by lazy {
        if (value == null) return@lazy null

        try {
            parseJsonToJsonData(value)?.asMap()
        } catch (e: Exception) {
            null
        }
    }

    // Equality and hash ignore `value`.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KToolbarItem) return false
        return name == other.name && active == other.active && visible == other.visible && enable == other.enable
    }

    override fun hashCode(): Int {
        // Combines the same fields as equals with the multiplier 31, so items that are equal
        // always get equal hashes.
        return ((name.hashCode() * 31 + active.hashCode()) * 31 + visible.hashCode()) * 31 + enable.hashCode()
    }
}
