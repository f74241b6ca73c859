package com.dorribex.core.repository

import android.content.SharedPreferences
import com.dorribex.flutter_app.config.AppEnvironment
import com.dorribex.flutter_app.ui.screens.quickadd.AIResultType
import com.dorribex.models.req.AIStreamReqBody
import com.dorribex.models.resp.AIStreamResp
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import timber.log.Timber

class AISseRepository(
    private val appEnvironment: AppEnvironment,
    private val sharedPreferences: SharedPreferences,
) {
    private val sseBaseUrl: String = appEnvironment.config.apiDomain
    /**
     * Read once when the repository is built, so a cookie stored later is not seen by this
     * instance.
     */
    private val sessionCookie: String? = sharedPreferences.getString("flutter.cookie", null)

    /**
     * A read timeout of 0 disables it, so the stream stays open while the server is silent between
     * events; only connecting is limited to 30 s.
     */
    private val sseOkHttpClient = OkHttpClient.Builder()
        .readTimeout(0, TimeUnit.SECONDS) // Long-lived connection
        .connectTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    private val eventSourceFactory = EventSources.createFactory(sseOkHttpClient)

    private val jsonParser = Json {
        // Extra fields in server payloads are skipped instead of failing the decode.
        ignoreUnknownKeys = true
    }

    /**
     * Cold flow: each collection opens its own SSE connection, and cancelling the collector
     * cancels it through awaitClose.
     */
    fun streamAIProcessing(type: AIResultType, reqBody: AIStreamReqBody): Flow<SSEResult> = callbackFlow {
        val endpoint = when (type) {
            AIResultType.PHOTO -> "/v1/mobile-ai/photo"
            AIResultType.AUDIO -> "/v1/mobile-ai/audio"
        }

        val jsonBody = Json.encodeToString(AIStreamReqBody.serializer(), reqBody)

        // 2. Build the POST request.
		    val requestBody = jsonBody.toRequestBody("application/json".toMediaType())

        val request = Request.Builder()
            .url("${sseBaseUrl}${endpoint}") // Endpoint for the given result type
            .header("Cookie", "token=${sessionCookie}") // Use the auth token
            .post(requestBody)
            .build()

        val listener = object : EventSourceListener() {
			// Every payload is decoded before routing, so data that is not valid AIStreamResp JSON
			// closes the flow with that exception, whatever the event type.
			override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                try {
                    // 2. Log the raw string for debugging
					Timber.i("sse handle $type $data")

                    // 3. Decode the string into your AIStreamResp object
		            val event = jsonParser.decodeFromString<AIStreamResp>(data)

                    // 4. Use the decoded event object for routing
					when (type) {
						"start" -> {
							// Listener callbacks cannot suspend, so trySend is used and its result
							// is ignored.
							trySend(SSEResult.Start)
						}
						"complete" -> {
							trySend(SSEResult.End)
						}
						"error" -> {
							// Close the flow with the server's error message
							val errorMessage = event.message
							// Closing with a cause makes the collector throw it.
							channel.close(RuntimeException("SSE reported an error: $errorMessage"))
						}
						null -> {
							// Untyped events carry progress messages
							trySend(SSEResult.Processing(event.message))
						}
                        else -> {
                            // Handle any unknown event types
							Timber.i("sse decode failed")
                        }
                    }
                } catch (e: Exception) {
                    // If JSON is malformed or logic fails, catch the exception
					Timber.e(e, "sse decode failed $e")
                    channel.close(e)
                }
            }

            // A normal close completes the flow without an error.
            override fun onClosed(eventSource: EventSource) { channel.close() }
            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                // t can be null when the server answers with a failing status, so the response
                // code is reported instead.
                channel.close(t ?: RuntimeException("SSE failed with response code: ${response?.code}"))
            }
        }

        // 3. Connect to the event source.
        val source = eventSourceFactory.newEventSource(request, listener)

        // 4. This block ensures that when the Flow's collector is cancelled
        // (e.g., the screen is closed), the SSE connection is also closed.
        awaitClose { source.cancel() }
    }
}
