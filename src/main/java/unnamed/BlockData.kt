/*
 * A serializable block entry pairing an id, role and active flag with its Block.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class BlockData(
    val id: String,
    val role: String,
    val active: Boolean,
    val value: Block
)
