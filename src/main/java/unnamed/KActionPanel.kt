/*
 * Serializable action panel with a name, a visibility flag and groups, tagged "KActionPanel".
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("KActionPanel")
data class KActionPanel(
    val name: String,
    val visible: Boolean,
    val groups: List<KActionPanelGroup>
)
