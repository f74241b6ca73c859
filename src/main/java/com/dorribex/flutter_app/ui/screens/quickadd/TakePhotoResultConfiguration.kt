/*
 * Shows a captured photo as a thumbnail and uploads it to OSS for the quick-add AI result screen,
 * implementing AIResultBaseViewConfiguration over a Uri. Both uploadFile and handleSaveOnly go
 * through one private routine that runs on the IO dispatcher. That routine works out the name,
 * size and MIME type from the Uri scheme, then passes a FileInfo to DorribexHttpRepository. Which
 * commands are offered depends on a feature flag read from FeaturesViewModel at call time.
 */
package com.dorribex.flutter_app.ui.screens.quickadd

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage
import com.dorribex.core.repository.DorribexHttpRepository
import com.dorribex.flutter_app.ui.viewmodels.FeatureFlagKey
import com.dorribex.flutter_app.ui.viewmodels.FeaturesViewModel
import com.dorribex.models.AICommand
import com.dorribex.models.FileInfo
import com.dorribex.models.DorribexOSS
import com.dorribex.utils.UriUtils
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * aiResultType defaults to PHOTO and, being a var, can be reassigned after construction.
 */
data class TakePhotoResultConfiguration(
    override val context: Context,
    override val contentUri: Uri,
    val spaceId: String?,
    val featuresViewModel: FeaturesViewModel,
    val dorribexHttpRepository: DorribexHttpRepository,
    override var aiResultType: AIResultType = AIResultType.PHOTO
) : AIResultBaseViewConfiguration<Uri> {

    /**
     * Every command is accepted, without looking at the command or the photo.
     */
    override fun checkContentValid(command: AICommand): Pair<Boolean, String> {
        // 對於拍照，我們總是假設內容是有效的
        return Pair(true, "")
    }

    @Composable
    override fun TopContentCard() {
        // The thumbnail is a fixed 90dp square, and Crop fills it by trimming the edges when the
        // photo's aspect ratio differs.
        val imageSize = 90.dp

        Column(
            modifier = Modifier
                .padding(top = 20.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 主要圖標 (照片本身)
                GlideImage(
                    imageModel = { contentUri },
                    modifier = Modifier
                        .size(imageSize)
                        .clip(RoundedCornerShape(12.dp)),
                    imageOptions = ImageOptions(
                        alignment = Alignment.Center,
                        contentScale = ContentScale.Crop
                    )
                )
            }
        }
    }

    /**
     * runCatching turns any exception from the upload into Result.failure instead of throwing it.
     * That covers a null spaceId, a missing file, an unsupported scheme, a zero size or a
     * repository error.
     */
    override suspend fun uploadFile(): Result<DorribexOSS> = runCatching {
        uploadImageFile()
    }

    override fun getAvailableCommands(): List<AICommand> {
        // With the flag on, the full photoCommands list is offered; with it off, only the
        // save-only command is.
        return if (featuresViewModel.isFeatureEnabled(FeatureFlagKey.MOBILE_AI_ADD)) {
            AICommand.photoCommands
        } else {
            listOf(AICommand.photoSaveOnly)
        }
    }

    /**
     * Unlike uploadFile, this lets upload exceptions reach the caller directly.
     */
    override suspend fun handleSaveOnly(): DorribexOSS {
        return uploadImageFile()
    }

    // 拍照上傳邏輯：按 Uri scheme 獲取文件名、大小和類型後上傳到 OSS
    private suspend fun uploadImageFile(): DorribexOSS {
        return withContext(Dispatchers.IO) {
            // The check runs inside the IO block, so the failure is thrown from there; after it,
            // spaceId is used as non-null in the upload call.
            if (spaceId == null) {
                throw Exception("SpaceId is null (SpaceId is null)")
            }

            val name: String
            val size: Long
            val type: String

            val applicationContext = context.applicationContext
            // Content Uris get a name built from the current millisecond time, while file Uris
            // keep the real file name. Both fall back to image/jpeg when the resolver reports no
            // type, and any other scheme throws IllegalArgumentException.
            when (contentUri.scheme) {
                "content" -> {
                    // 從 ContentProvider 獲取信息
                    name = "photo_${System.currentTimeMillis()}.jpg"
                    size = UriUtils.getFileSizeFromUri(applicationContext, contentUri)
                    type = applicationContext.contentResolver.getType(contentUri) ?: "image/jpeg"
                }
                "file" -> {
                    // 從本地文件路徑獲取信息
                    val path = contentUri.path
                    if (path.isNullOrEmpty()) {
                        throw Exception("Invalid file path from Uri")
                    }
                    val file = File(path)
                    if (!file.exists()) {
                        throw FileNotFoundException("File not found at path: $path")
                    }
                    name = file.name
                    size = file.length()
                    type = applicationContext.contentResolver.getType(contentUri) ?: "image/jpeg"
                }
                else -> {
                    throw IllegalArgumentException("Unsupported Uri scheme: ${contentUri.scheme}")
                }
            }

            // A zero size from either branch stops the upload before anything is sent.
            if (size == 0L) {
                throw Exception("Failed to get file size. File might be empty or inaccessible.")
            }

            // The size stored in FileInfo is read again through UriUtils for both schemes, so for
            // file Uris the file.length() value only feeds the zero check above.
            val realFileSize = UriUtils.getFileSizeFromUri(applicationContext, contentUri)


            val photoFile = FileInfo(fileName = name, fileUri = contentUri, fileSize = realFileSize, fileType = type)

            // The repository's result becomes the value of withContext, and so the method's return
            // value.
            dorribexHttpRepository.uploadToOSS(context.applicationContext, spaceId, photoFile)
        }
    }

    /**
     * No temporary files or other resources are created here, so there is nothing to release.
     */
    override fun cleanup() {
        // no-op
    }
}
