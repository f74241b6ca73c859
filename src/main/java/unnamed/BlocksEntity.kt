/*
 * A serializable response holding an integer code and a list of BlockData entries.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class BlocksEntity(
        val code: Int,
        val data: List<BlockData>
)
