/*
 * Encodes a SignBody as a five-element structure, one way only, since decoding always throws. The
 * descriptor's element indices 0 to 4 are the same numbers serialize passes for each field, so a
 * field added or reordered must change both places together.
 */
package com.dorribex.models

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object SignBodySerializer : KSerializer<SignBody> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("SignBody") {
        element<String>("fileName")
        element<Long>("fileSize")
        element<String?>("type", isOptional = true)
        element<String>("spaceId")
        element<String>("OSSPath")
    }

    override fun serialize(encoder: Encoder, value: SignBody) {
        val composite = encoder.beginStructure(descriptor)
        composite.encodeStringElement(descriptor, 0, value.fileName)
        composite.encodeIntElement(descriptor, 1, value.fileSize)
        // A null type is left out of the output entirely, not written as null, which the
        // descriptor allows by marking that element optional.
        if (value.type != null) {
            composite.encodeStringElement(descriptor, 2, value.type)
        }
        composite.encodeStringElement(descriptor, 3, value.spaceId)
        // OSSPath is always sent with a fixed value
        composite.encodeStringElement(descriptor, 4, "static")
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): SignBody {
        throw UnsupportedOperationException("Deserialization is not supported for SignBody.")
    }
}
