package com.dorribex.utils

import com.dorribex.models.APIResp
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.SerializationException

/**
 * A generic helper function to wrap API calls that return a value of type [T].
 * It handles the API response structure: APIResp<T>.
 * @param T The expected non-nullable data type.
 * @param execute A suspendable lambda that performs the actual API call, returning APIResp<T>.
 * @return The data of type [T] if the call is successful and data is not null.
 * @throws NetworkCallError specific exceptions like ApiException, TokenExpiredException, or NetworkException on failure.
 */
suspend fun <T : Any> handleApiResponse(execute: suspend () -> APIResp<T>): T {
    // execute() runs inside the try, so transport and parsing failures thrown by the call are
    // converted to NetworkCallError as well.
    try {
        val resp = execute()
        // Only body code 1000 counts as success; every other code, whatever the HTTP status,
        // raises an exception.
        when (resp.code) {
            1000 -> {
                // Because T is non-nullable, success with null data is reported as ApiException
                // carrying code 1000.
                return resp.data ?: throw NetworkCallError.ApiException(
                    resp.code, "Successful response with null data for non-nullable type"
                )
            }

            // 401 and 403 are read from the response body code here, not from the HTTP status
            // line.
            401, 403 -> {
                throw NetworkCallError.TokenExpiredException(resp.message)
            }

            else -> {
                throw NetworkCallError.ApiException(resp.code, resp.message)
            }
        }
    } catch (e: NetworkCallError) {
        // Must come first: NetworkCallError is an Exception, so the last catch would otherwise
        // wrap it again.
        throw e
    } catch (e: CancellationException) {
        // A cancelled caller stays cancelled rather than seeing a network error.
        throw e
    } catch (e: SerializationException) {
        throw NetworkCallError.UnknownNetworkException("Error parsing response: ${e.message}", e)
    } catch (e: IOException) {
        throw NetworkCallError.NetworkException("Network error: ${e.message}", e)
    } catch (e: Exception) {
        throw NetworkCallError.UnknownNetworkException("An unexpected error occurred: ${e.message}", e)
    }
}

/**
 * A simplified helper function to wrap API calls that, on success, do not return any data.
 * It handles the API response structure: APIResp<Unit>.
 * @param execute A suspendable lambda that performs the actual API call, returning APIResp<Unit>.
 * @throws NetworkCallError on failure (e.g., TokenExpiredException, ApiException for business errors).
 */
suspend fun handleApiActionResponse(execute: suspend () -> APIResp<Unit>) {
    try {
        val resp = execute()
        when (resp.code) {
            // Any data in the response is ignored; only the code is checked.
            1000 -> {
                // Success, do nothing as there's no data to return.
            }

            401, 403 -> {
                throw NetworkCallError.TokenExpiredException(resp.message)
            }

            else -> {
                throw NetworkCallError.ApiException(resp.code, resp.message)
            }
        }
    } catch (e: NetworkCallError) {
        // Must come first so the generic catch below does not wrap it again.
        throw e // Re-throw known errors
    } catch (e: CancellationException) {
        throw e
    } catch (e: SerializationException) {
        throw NetworkCallError.UnknownNetworkException("Error parsing response: ${e.message}", e)
    } catch (e: IOException) {
        throw NetworkCallError.NetworkException("Network error: ${e.message}", e)
    } catch (e: Exception) {
        throw NetworkCallError.UnknownNetworkException("An unexpected error occurred: ${e.message}", e)
    }
}
