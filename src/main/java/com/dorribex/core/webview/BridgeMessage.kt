package com.dorribex.core.webview

import com.dorribex.models.JsonData
import com.dorribex.models.toJsonData
import com.dorribex.utils.json
import kotlinx.serialization.Serializable

/**
 * A message of the JS bridge, in the shape window.JSAPI sends and reads:
 * {type: "request" | "response", messageId, method, data, error}.
 */
@Serializable
data class BridgeMessage(
    val type: String,
    val messageId: String,
    val method: String = "",
    val data: JsonData = JsonData.JsonNull,
    val error: String? = null,
) {
    fun toJson(): String = json.encodeToString(serializer(), this)

    companion object {
        /** Null when [text] is not a bridge message. */
        fun fromJSON(text: String): BridgeMessage? = runCatching { json.decodeFromString(serializer(), text) }.getOrNull()

        fun buildResponse(request: BridgeMessage, result: Any): BridgeMessage =
            BridgeMessage(type = "response", messageId = request.messageId, method = request.method, data = toJsonData(result))
    }
}
