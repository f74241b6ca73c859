/*
 * Serializable block record; workspaceID reads the workspace_id key, and a missing setting decodes
 * as null.
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Block(
    val id: String,
    val attributes: Attributes,
    val setting: Setting? = null,
    @SerialName("workspace_id")
    val workspaceID: String
)
