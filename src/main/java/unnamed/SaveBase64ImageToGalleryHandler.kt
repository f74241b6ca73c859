package unnamed

import android.content.ContentValues
import android.content.Context
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import com.dorribex.models.JsonData
import com.dorribex.models.asString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Decodes a base64 image (a data URL or bare base64) and saves it to the gallery. */
class SaveBase64ImageToGalleryHandler(var context: Context) : WebMessageHandler() {
    override suspend fun handle(params: JsonData): Any = withContext(Dispatchers.IO) {
        val data = params.asString() ?: (params as? JsonData.JsonMap)?.value?.get("data").asString()
            ?: throw IllegalArgumentException("Invalid params")
        val mimeType = Regex("^data:([^;]+);base64,").find(data)?.groupValues?.get(1) ?: "image/png"
        val bytes = Base64.decode(data.substringAfter("base64,"), Base64.DEFAULT)
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "dorribex_${System.currentTimeMillis()}.${mimeType.substringAfter('/')}")
            put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw IllegalStateException("Cannot create the gallery entry")
        resolver.openOutputStream(uri)?.use { it.write(bytes) }
        true
    }
}
