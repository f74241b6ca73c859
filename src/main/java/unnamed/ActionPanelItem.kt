package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One entry of an action panel group: the block type the page identifies it by (its "name") and
 * the label shown for it.
 */
@Serializable
data class ActionPanelItem(
    @SerialName("name")
    val type: String,
    val label: String = "",
    val hasChild: Boolean = false,
    val editable: Boolean = true,
) {
    val name: String
        get() = type
}
