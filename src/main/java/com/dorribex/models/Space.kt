/*
 * Holds a space's id and two flags, decoded by kotlinx.serialization or built from a loose map.
 */
package com.dorribex.models

import kotlinx.serialization.Serializable

@Serializable
data class Space(
    val id: String,
    val isVisitor: Boolean,
    val isFree: Boolean = false
) {
    companion object {
        fun fromMap(map: Map<String, Any?>): Space? {
            // A missing or non-String id yields null; missing flags become false.
            val id = map["id"] as? String ?: return null
            val isVisitor = (map["isVisitor"] ?: false) as Boolean
            val isFree = (map["isFree"] ?: false) as Boolean
            return Space(id, isVisitor, isFree)
        }
    }
}
