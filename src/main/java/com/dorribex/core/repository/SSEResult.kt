package com.dorribex.core.repository

// This sealed class represents the possible outcomes of the SSE call.
sealed class SSEResult {
    data object Start : SSEResult()
    /**
     * Null when an untyped progress event carries no message.
     */
    data class Processing(val msg: String?) : SSEResult()
    data object End : SSEResult()
}
