/*
 * Extension functions let a DorribexWebviewController push shared text, links, images, videos and
 * other files into its page by calling the page method "app/addSharedContent". Text and links are
 * sent as plain maps. Media and files go through more steps: their display name and MIME type are
 * looked up, the bytes are copied into a "shared_content" folder under the app cache by
 * createTempFile, and the page receives the copy's absolute path. Each add function catches and
 * logs its own exceptions, so callers get no failure result.
 */
package com.dorribex.core.webview

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * DorribexWebviewController 的分享内容扩展方法
 */

/**
 * 检查 WebView 是否已准备好接收共享内容
 */
fun DorribexWebviewController.isWebViewReady(): Boolean {
    // Ready only when the controller reports initialization and the WebView exists with a non-null
    // current URL, so a WebView that has not yet navigated counts as not ready.
    return this.isWebViewInitialized() && webView?.url != null
}

/**
 * 添加文本内容到 WebView
 *
 * @param text 要添加的文本
 */
suspend fun DorribexWebviewController.addTextContent(text: String) {
    // Empty text is dropped silently and the page is never called.
    if (text.isEmpty()) return

    try {
        val params = mapOf(
            "type" to "text",
            "content" to text
        )

        callWebMethod("app/addSharedContent", params)
        // The log holds at most the first 50 characters, plus "..." when longer; a 120-character
        // text logs 50 characters and "...".
        Timber.d("Added text content to WebView: ${text.take(50)}${if (text.length > 50) "..." else ""}")
    } catch (e: Exception) {
        Timber.e(e, "Error adding text content to WebView")
    }
}

/**
 * 添加链接内容到 WebView
 *
 * @param url 链接 URL
 * @param title 链接标题（可选）
 */
suspend fun DorribexWebviewController.addLinkContent(url: String, title: String? = null) {
    if (url.isEmpty()) return

    try {
        // The title falls back to the URL, so the page always receives a non-null title.
        val params = mapOf(
            "type" to "link",
            "url" to url,
            "title" to (title ?: url)
        )

        callWebMethod("app/addSharedContent", params)
        Timber.d("Added link content to WebView: $url")
    } catch (e: Exception) {
        Timber.e(e, "Error adding link content to WebView")
    }
}

/**
 * 添加图片内容到 WebView
 *
 * @param imageUri 图片 URI
 */
suspend fun DorribexWebviewController.addImageContent(imageUri: Uri) {
    try {
        // Without a WebView there is no Context for reading the URI, so the call returns without
        // logging.
        val context = (webView?.context) ?: return
        
        // 获取文件信息
        val contentResolver = context.contentResolver
        // Name and MIME fallbacks are independent: a resolved name with an unknown type still gets
        // image/jpeg, and an unresolved name becomes image_<millis>.jpg.
        val fileName = getFileName(contentResolver, imageUri)
            ?: "image_${System.currentTimeMillis()}.jpg"
        val mimeType = getMimeType(contentResolver, imageUri)
            ?: "image/jpeg"

        // 创建临时文件
        val tempFile = createTempFile(context, imageUri, fileName)
        // createTempFile returns null only when copying threw, and that error has already been
        // logged there.
        if (tempFile == null) {
            Timber.e("Failed to create temp file for image")
            return
        }

        // The page gets a path inside the app cache rather than the source URI, so it reads the
        // copied bytes.
        val params = mapOf(
            "type" to "image",
            "filePath" to tempFile.absolutePath,
            "fileName" to fileName,
            "mimeType" to mimeType
        )

        callWebMethod("app/addSharedContent", params)
        Timber.d("Added image content to WebView: $fileName")
    } catch (e: Exception) {
        Timber.e(e, "Error adding image content to WebView")
    }
}

/**
 * 添加视频内容到 WebView
 *
 * @param videoUri 视频 URI
 */
suspend fun DorribexWebviewController.addVideoContent(videoUri: Uri) {
    try {
        val context = (webView?.context) ?: return

        val contentResolver = context.contentResolver
        // Same flow as addImageContent, with video_<millis>.mp4 and video/mp4 as the defaults.
        val fileName = getFileName(contentResolver, videoUri)
            ?: "video_${System.currentTimeMillis()}.mp4"
        val mimeType = getMimeType(contentResolver, videoUri)
            ?: "video/mp4"

        val tempFile = createTempFile(context, videoUri, fileName)
        if (tempFile == null) {
            Timber.e("Failed to create temp file for video")
            return
        }

        val params = mapOf(
            "type" to "video",
            "filePath" to tempFile.absolutePath,
            "fileName" to fileName,
            "mimeType" to mimeType
        )

        callWebMethod("app/addSharedContent", params)
        Timber.d("Added video content to WebView: $fileName")
    } catch (e: Exception) {
        Timber.e(e, "Error adding video content to WebView")
    }
}

/**
 * 添加文件内容到 WebView
 *
 * @param fileUri 文件 URI
 * @param mimeType 文件 MIME 类型（可为 null）
 * @param fileName 文件名（可为 null）
 */
suspend fun DorribexWebviewController.addFileContent(
    fileUri: Uri,
    mimeType: String?,
    fileName: String?
) {
    try {
        val context = (webView?.context) ?: return

        val contentResolver = context.contentResolver
        // Caller-supplied name and type take priority over resolver lookups, and the generic name
        // fallback has no extension.
        val finalFileName = fileName ?: getFileName(contentResolver, fileUri)
            ?: "file_${System.currentTimeMillis()}"
        val finalMimeType = mimeType ?: getMimeType(contentResolver, fileUri)
            ?: "application/octet-stream"

        val tempFile = createTempFile(context, fileUri, finalFileName)
        if (tempFile == null) {
            Timber.e("Failed to create temp file for file")
            return
        }

        val params = mapOf(
            "type" to "file",
            "filePath" to tempFile.absolutePath,
            "fileName" to finalFileName,
            "mimeType" to finalMimeType
        )

        callWebMethod("app/addSharedContent", params)
        Timber.d("Added file content to WebView: $finalFileName")
    } catch (e: Exception) {
        Timber.e(e, "Error adding file content to WebView")
    }
}

// ==================== 私有辅助方法 ====================

/**
 * 获取文件名
 */
private fun getFileName(contentResolver: ContentResolver, uri: Uri): String? {
    var fileName: String? = null

    // 尝试通过 content resolver 查询显示名称
    if (uri.scheme == "content") {
        // For content URIs the provider's DISPLAY_NAME column is read from the first row, if that
        // column exists.
        val cursor = contentResolver.query(uri, null, null, null, null)
        cursor?.use {
            if (it.moveToFirst()) {
                val columnIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (columnIndex != -1) {
                    fileName = it.getString(columnIndex)
                }
            }
        }
    }

    // 如果无法从 URI 获取，尝试从 URI 路径获取
    if (fileName == null) {
        // Otherwise the last path segment is used; a path /docs/report.pdf gives report.pdf.
        uri.path?.let { path ->
            val lastSlash = path.lastIndexOf('/')
            fileName = if (lastSlash != -1) {
                path.substring(lastSlash + 1)
            } else {
                path
            }
        }
    }

    return fileName
}

/**
 * 获取 MIME 类型
 */
private fun getMimeType(contentResolver: ContentResolver, uri: Uri): String? {
    // 尝试从 content resolver 获取
    if (uri.scheme == "content") {
        // For content URIs the resolver's answer is returned as is, even null, without trying the
        // extension.
        return contentResolver.getType(uri)
    }

    // 根据文件扩展名获取
    val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
    // The extension comes from the full URI string; when no extension is found, the lookup gives
    // null and the caller's default applies.
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase())
}

/**
 * 创建临时文件
 */
private suspend fun createTempFile(context: Context, uri: Uri, fileName: String): File? {
    // File copying runs on the IO dispatcher so the caller's thread is not blocked.
    return withContext(Dispatchers.IO) {
        try {
            val outputDir = File(context.cacheDir, "shared_content")
            if (!outputDir.exists()) {
                outputDir.mkdirs()
            }

            // 只保留名称部分，避免路径穿越到目录之外
            val outputFile = File(outputDir, File(fileName).name)

            // 删除可能存在的同名文件
            if (outputFile.exists()) {
                // A same-named file from an earlier share is replaced, so two shares with the same
                // name in this folder overwrite each other.
                outputFile.delete()
            }

            // 复制文件内容
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                FileOutputStream(outputFile).use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }

            outputFile
        } catch (e: Exception) {
            Timber.e(e, "Error creating temp file")
            // Any failure while creating the folder or copying ends here as null, which every
            // caller treats as a reason to stop.
            null
        }
    }
}
