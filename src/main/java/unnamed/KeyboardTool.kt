/*
 * Serializable pair of a toolbar and an action panel, decoded from JSON.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class KeyboardTool(
    val toolbar: KToolbar,
    val actionPanel: KActionPanel
)
