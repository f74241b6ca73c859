/*
 * Describes what a web view should load: a URL with extra headers, raw data with encoding details,
 * a POST body, or navigator only.
 */
package unnamed

sealed class WebContent {
    data class Url(
        val url: String, val additionalHttpHeaders: Map<String, String> = emptyMap()
    ) : WebContent()

    object NavigatorOnly : WebContent()

    data class Data(
        val data: String,
        val baseUrl: String? = null,
        val encoding: String = "utf-8",
        val mimeType: String? = null,
        val historyUrl: String? = null,
    ) : WebContent()

    data class Post(
        val url: String,
        val postData: ByteArray,
    ) : WebContent() {
        /**
         * Byte arrays compare by identity, so postData is compared by content here to keep
         * equality by value.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Post

            if (url != other.url) return false
            if (!postData.contentEquals(other.postData)) return false

            return true
        }

        override fun hashCode(): Int {
            var result = url.hashCode()
            result = 31 * result + postData.contentHashCode()
            return result
        }
    }
}

/**
 * A Url keeps its headers with the new address, while any other kind becomes a plain Url without
 * headers and drops its data.
 */
fun WebContent.withUrl(url: String): WebContent.Url {
    return if (this is WebContent.Url) copy(url = url) else WebContent.Url(url)
}
