/*
 * Serializable record pairing a file's id and URL with its policy data.
 */
package com.dorribex.models

import kotlinx.serialization.Serializable

@Serializable
data class FileSign(
    val fileId: String,
    val fileUrl: String,
    val policyData: PolicyData
)
