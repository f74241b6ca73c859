/*
 * Serializable record of three required client strings: os, osVersion and version.
 */
package com.dorribex.models.req

import kotlinx.serialization.Serializable

@Serializable
data class ClientInfo(
    val os: String,
    val version: String,
    val osVersion: String
)
