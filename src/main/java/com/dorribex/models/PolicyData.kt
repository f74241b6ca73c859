package com.dorribex.models

import kotlinx.serialization.Serializable

/**
 * Upload policy: the form fields, the target URL and the bucket.
 */
@Serializable
data class PolicyData(
    val formData: PolicyFormData,
    val url: String,
    val bucket: String
)
