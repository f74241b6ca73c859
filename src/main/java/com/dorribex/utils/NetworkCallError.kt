package com.dorribex.utils

/**
 * A sealed class representing specific network call errors.
 * This makes error handling more explicit and easier to manage throughout the app.
 */
sealed class NetworkCallError : Exception() {
    /**
     * Thrown when an API call is successful at the HTTP level,
     * but the server returns a known business logic error code.
     * @param errorCode The business-specific error code.
     * @param message The error message from the server.
     */
    data class ApiException(
        val errorCode: Int,
        override val message: String
    ) : NetworkCallError()

    /**
     * Thrown when there is a problem with the network connection (e.g., timeout, no internet).
     * @param message A descriptive error message.
     * @param causeError The underlying exception that caused this error.
     */
    data class NetworkException(
        override val message: String,
        val causeError: Throwable? = null
    ) : NetworkCallError()

    /**
     * Thrown when the authentication token has expired or is otherwise invalid,
     * indicating a need for re-authentication.
     * This is often triggered by HTTP 401 Unauthorized or 403 Forbidden status codes.
     */
    data class TokenExpiredException(
        override val message: String = "Token expired or invalid"
    ) : NetworkCallError()

    /**
     * Thrown for any other unknown or unexpected network errors.
     * @param message A descriptive error message.
     * @param causeError The underlying exception that caused this error.
     */
    data class UnknownNetworkException(
        override val message: String? = "An unknown error occurred",
        val causeError: Throwable? = null
    ) : NetworkCallError()
}
