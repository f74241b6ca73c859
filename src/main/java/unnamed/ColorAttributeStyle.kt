/*
 * A serializable color style whose three optional strings convert to and from a plain map keyed
 * style, type and from, so fromJson reverses toMap.
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ColorAttributeStyle")
data class ColorAttributeStyle(
    val style: String? = null,
    val type: String? = null,
    val from: String? = null
) {
    /**
     * True only when type is exactly "color"; null or any other value gives false.
     */
    val isFontColor: Boolean
        get() = type == "color"


    fun toMap(): Map<String, Any?> {
        return mapOf(
            "style" to style,
            "type" to type,
            "from" to from,
        )
    }

    fun toJson(): Map<String, Any?> = toMap()

    companion object {
        // Missing keys or non-string values become null rather than throwing.
        fun fromJson(json: Map<String, Any?>): ColorAttributeStyle {
            return ColorAttributeStyle(
                style = json["style"] as? String,
                type = json["type"] as? String,
                from = json["from"] as? String,
            )
        }
    }
}
