/*
 * Serializable record of a named, labelled group of action panel items with an enable flag.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class KActionPanelGroup(
        val name: String,
        val enable: Boolean,
        val label: String,
        val items: List<ActionPanelItem>
)
