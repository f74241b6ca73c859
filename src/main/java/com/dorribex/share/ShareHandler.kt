/*
 * Turns incoming Android share intents into a ShareInParam, serializes it to JSON, URL-encodes it
 * and navigates to the "share" route with it as the params query. Single sends are routed by MIME
 * prefix. Text becomes a link or plain text, while image, video and other stream URIs are first
 * copied into cache/shared_content on Dispatchers.IO, so the payload holds a file URI of the local
 * copy rather than the sender's URI. Multiple sends copy each content URI into its own numbered
 * cache folder and emit one "file" share. validateUri and fileInDirectory guard every single-item
 * copy, and all work runs in the supplied lifecycleScope.
 */
package com.dorribex.share

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap

import androidx.lifecycle.LifecycleCoroutineScope

import com.dorribex.core.webview.DorribexWebviewController
import com.dorribex.flutter_app.navigation.ComposeNavController
import com.dorribex.models.ShareInParam
import com.dorribex.utils.json

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 处理所有类型的 Intent 分享，包括文本、链接、图片等
 */
class ShareHandler(
    private val context: Context,
    private val navController: ComposeNavController,
    private val lifecycleScope: LifecycleCoroutineScope
) {

    /**
     * 检查WebView是否就绪
     */
    private fun isWebViewReady(): Boolean {
        return DorribexWebviewController.isWebViewInitialized() && DorribexWebviewController.webView?.url != null
    }

    /**
     * 构建文本分享参数
     */
    private fun buildTextParams(text: String): ShareInParam {
        return ShareInParam(
            type = "text",
            text = text
        )
    }

    /**
     * 构建链接分享参数
     */
    private fun buildLinkParams(url: String, title: String? = null): ShareInParam? {
        if (url.isEmpty()) return null
        return ShareInParam(
            type = "link",
            text = title,
            url = url
        )
    }

    /**
     * 构建图片分享参数
     */
    private fun buildImageParams(imageUri: Uri): ShareInParam? {
        // Runs inside withContext(Dispatchers.IO) from handleSharedImage. Any exception from the
        // copy or from fileInDirectory's name check is caught here and becomes null, so the caller
        // only logs and never navigates.
        return try {
            // 验证URI
            validateUri(imageUri) ?: return null

            // The provider's display name wins. The image_<epoch millis>.jpg fallback is used only
            // when getFileName finds nothing, and fileInDirectory later strips any directory part
            // from either name.
            val fileName = getFileName(context.contentResolver, imageUri) ?: "image_${System.currentTimeMillis()}.jpg"

            val tempFile = createTempFile(context, imageUri, fileName)

            // 验证临时文件
            validateTempFile(tempFile) ?: return null

            timber.log.Timber.d("Successfully created image params: ${tempFile.absolutePath}")

            // path carries java.net.URI text of the cached copy, e.g.
            // file:/data/…/cache/shared_content/photo.jpg, not the content URI the sender
            // supplied.
            ShareInParam(
                type = "image",
                path = listOf(tempFile.toURI().toString())
            )
        } catch (e: Exception) {
            timber.log.Timber.e(e, "Error building image params for URI: $imageUri")
            null
        }
    }

    /**
     * 构建视频分享参数
     */
    private fun buildVideoParams(videoUri: Uri): ShareInParam? {
        return try {
            // 验证URI
            validateUri(videoUri) ?: return null

            // Same flow as buildImageParams, differing only in the video_<millis>.mp4 fallback
            // name and the "video" type.
            val fileName = getFileName(context.contentResolver, videoUri) ?: "video_${System.currentTimeMillis()}.mp4"

            val tempFile = createTempFile(context, videoUri, fileName)

            // 验证临时文件
            validateTempFile(tempFile) ?: return null

            timber.log.Timber.d("Successfully created video params: ${tempFile.absolutePath}")

            ShareInParam(
                type = "video",
                path = listOf(tempFile.toURI().toString())
            )
        } catch (e: Exception) {
            timber.log.Timber.e(e, "Error building video params for URI: $videoUri")
            null
        }
    }

    /**
     * 构建文件分享参数
     */
    private fun buildFileParams(fileUri: Uri, mimeType: String? = null, fileName: String? = null): ShareInParam? {
        return try {
            // 验证URI
            validateUri(fileUri) ?: return null

            // An explicit fileName wins over the provider lookup. When called from
            // handleSendIntent it is never null, because the one-argument getFileName always
            // yields a name.
            val actualFileName = fileName ?: getFileName(context.contentResolver, fileUri) ?: "file_${System.currentTimeMillis()}"

            val tempFile = createTempFile(context, fileUri, actualFileName)

            // 验证临时文件
            validateTempFile(tempFile) ?: return null

            if (mimeType == null) {
                getMimeType(context.contentResolver, fileUri)
            }

            timber.log.Timber.d("Successfully created file params: ${tempFile.absolutePath}")

            // The type is "file" whatever mimeType the intent carried, and only the cached copy's
            // path is sent.
            ShareInParam(
                type = "file",
                path = listOf(tempFile.toURI().toString())
            )
        } catch (e: Exception) {
            timber.log.Timber.e(e, "Error building file params for URI: $fileUri")
            null
        }
    }

    /**
     * 验证URI是否有效
     */
    private fun validateUri(uri: Uri): Uri? {
        // 检查URI路径是否有效；指向本应用私有目录的 file:// 链接不读取
        if (uri.path.isNullOrEmpty() || isPrivateFile(uri)) {
            timber.log.Timber.e("Invalid URI path: $uri")
            return null
        }

        return uri
    }

    /**
     * 是否为指向本应用私有目录（dataDir）内的 file:// 链接
     */
    private fun isPrivateFile(uri: Uri): Boolean = uri.scheme == ContentResolver.SCHEME_FILE &&
        File(uri.path ?: "").canonicalPath.startsWith(context.dataDir.canonicalPath + File.separator)

    /**
     * 验证临时文件是否有效
     */
    private fun validateTempFile(tempFile: File): File? {
        // A zero-length copy counts as invalid, so an empty shared stream ends as null and is
        // deleted from the cache instead of being passed on as an empty file.
        if (!tempFile.exists() || tempFile.length() == 0L) {
            timber.log.Timber.e("Invalid temp file: ${tempFile.absolutePath}")
            tempFile.delete()
            return null
        }

        return tempFile
    }

    /**
     * 从Uri获取文件名
     */
    private fun getFileName(contentResolver: ContentResolver, uri: Uri): String? {
        return try {
            // 从Uri中获取文件名
            var fileName: String? = null

            // 如果是content://格式的URI，尝试从ContentResolver获取文件名
            if (uri.scheme == "content") {
                // A null projection asks for all columns. Only the first row is read, and
                // getColumnIndex returns -1 when the provider has no DISPLAY_NAME column.
                val cursor = contentResolver.query(uri, null, null, null, null)
                cursor?.use {
                    if (it.moveToFirst()) {
                        val displayNameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        if (displayNameIndex >= 0) {
                            fileName = it.getString(displayNameIndex)
                        }
                    }
                }
            }

            // 如果是file://格式的URI，从路径中获取文件名
            if (fileName == null && uri.scheme == "file") {
                fileName = uri.lastPathSegment
            }

            // 如果还是没有获取到文件名，尝试从路径中获取
            if (fileName == null) {
                val path = uri.path
                if (path != null) {
                    fileName = path.substringAfterLast('/')
                }
            }

            // 如果仍然没有获取到文件名，返回 null
            if (fileName.isNullOrEmpty()) {
                timber.log.Timber.w("Failed to get filename from Uri: $uri")
                return null
            }

            fileName
        } catch (e: Exception) {
            // Any failure of the query, such as a provider exception, collapses to null, so
            // callers fall back to their generated names.
            timber.log.Timber.e(e, "Error getting filename from Uri: $uri")
            null
        }
    }

    /**
     * 从Uri获取MIME类型
     */
    private fun getMimeType(contentResolver: ContentResolver, uri: Uri): String? {
        // Content URIs ask the provider. Other URIs use the extension from the URI string,
        // lowercased, e.g. …/Report.PDF gives "pdf" and so application/pdf. An empty extension
        // maps to no type.
        return if (uri.scheme == "content") {
            contentResolver.getType(uri)
        } else {
            val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.lowercase())
        }
    }

    /**
     * 创建临时文件
     */
    private fun createTempFile(context: Context, uri: Uri, fileName: String): File {
        // All single-item copies share this folder. A later share with the same name replaces the
        // earlier copy, because outputStream() truncates an existing file.
        val cacheDir = File(context.cacheDir, "shared_content")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }

        val tempFile = fileInDirectory(cacheDir, fileName)
        try {
            // openInputStream returning null becomes an IllegalStateException. The copy then moves
            // 4096-byte chunks until read() returns -1 at end of stream.
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                tempFile.outputStream().use { outputStream ->
                    val buffer = ByteArray(4096)
                    var bytesRead: Int
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                    }
                    outputStream.flush()
                }
            } ?: throw IllegalStateException("Failed to open input stream for URI: $uri")

            // A stream that produced no bytes is treated as a failure, and its empty file is
            // removed before throwing.
            if (!tempFile.exists() || tempFile.length() == 0L) {
                timber.log.Timber.e("Temp file creation failed or empty: ${tempFile.absolutePath}")
                tempFile.delete()
                throw IllegalStateException("Temp file creation failed")
            }
        } catch (e: Exception) {
            // Deletes the partly written copy before rethrowing, so the build*Params catch can log
            // and return null without leaving debris in the cache.
            tempFile.delete()
            throw e
        }
        return tempFile
    }

    /**
     * 在目录中按文件名（仅取最后一段）定位文件
     */
    private fun fileInDirectory(dir: File, fileName: String): File {
        // File(name).name keeps only the last segment, e.g. "../../shared_prefs/x.xml" becomes
        // "x.xml". The checks that follow reject "", "." and "..", and any name whose canonical
        // parent is not the canonical target folder, by throwing IllegalArgumentException.
        val name = File(fileName).name
        val target = File(dir, name)
        if (name.isEmpty() || name == "." || name == ".." ||
            target.canonicalFile.parentFile != dir.canonicalFile
        ) {
            throw IllegalArgumentException("Invalid file name: $fileName")
        }
        return target
    }

    /**
     * 处理分享intent
     */
    fun handleIntent(intent: Intent) {
        // Actions other than SEND and SEND_MULTIPLE are ignored without logging.
        when (intent.action) {
            Intent.ACTION_SEND -> handleSendIntent(intent)
            Intent.ACTION_SEND_MULTIPLE -> handleSendMultipleIntent(intent)
        }
    }

    private fun handleSendIntent(intent: Intent) {
        // An intent without a MIME type is dropped.
        val type = intent.type ?: return

        when {
            type.startsWith("text/") -> {
                val text = intent.getStringExtra(Intent.EXTRA_TEXT)
                if (!text.isNullOrEmpty()) {

                    // 检查是否是链接
                    if (text.startsWith("http://") || text.startsWith("https://")) {
                        val title = intent.getStringExtra(Intent.EXTRA_SUBJECT)
                        handleSharedLink(text, title)
                    } else {
                        handleSharedText(text)
                    }
                }
            }
            type.startsWith("image/") -> {
                val imageUri = getUriFromIntent(intent)
                imageUri?.let {
                    handleSharedImage(it)
                }
            }
            type.startsWith("video/") -> {
                val videoUri = getUriFromIntent(intent)
                videoUri?.let {
                    handleSharedVideo(it)
                }
            }
            else -> {
                val fileUri = getUriFromIntent(intent)
                fileUri?.let {
                    val fileType = type
                    val fileName = getFileName(it)
                    handleSharedFile(it, fileType, fileName)
                }
            }
        }
    }

    private fun handleSendMultipleIntent(intent: Intent) {
        val uris = getUriListFromIntent(intent)
        // Copies run on Dispatchers.IO. mapIndexedNotNull drops failures but keeps the original
        // indexes, so three URIs with the second failing produce paths from shared_0 and shared_2.
        if (uris.isNotEmpty()) lifecycleScope.launch {
            // 复制在 IO 线程进行；每项放入各自的子目录，同名文件互不覆盖
            val validPaths = withContext(Dispatchers.IO) {
                uris.mapIndexedNotNull { index, uri -> uriToFilePath(context, uri, index) }
            }
            // If every item fails, nothing is navigated to and nothing is logged.
            if (validPaths.isNotEmpty()) {
                handleSharedMultipleFiles(ArrayList(validPaths))
            }
        }
    }

    /**
     * Content URIs are copied into cacheDir/shared_<index>, and any exception yields null. File
     * URIs are passed through as their original string unless isPrivateFile matches. Other
     * schemes, such as http, are dropped.
     */
    private fun uriToFilePath(context: Context, uri: Uri, index: Int): String? {
        return when (uri.scheme) {
            ContentResolver.SCHEME_CONTENT -> {
                try {
                    // 复制到缓存目录并返回临时文件路径
                    context.contentResolver.openInputStream(uri)?.use { input ->
                        val fileName = getFileName(uri) ?: "shared_${System.currentTimeMillis()}"
                        // A separate folder per index keeps two items with the same display name
                        // within one batch apart. A later batch reuses the same folders and
                        // overwrites matching names.
                        val dest = fileInDirectory(File(context.cacheDir, "shared_$index").apply { mkdirs() }, fileName)
                        dest.outputStream().use { out ->
                            input.copyTo(out)
                        }
                        dest.toURI().toString()
                    }
                } catch (e: Exception) { null }
            }
            ContentResolver.SCHEME_FILE -> uri.toString().takeUnless { isPrivateFile(uri) }
            else -> null
        }
    }

    private fun handleSharedMultipleFiles(filePaths: ArrayList<String>) {
        lifecycleScope.launch {
            val shareParams = ShareInParam(
                type = "file",
                path = filePaths
            )
            // Uri.encode percent-escapes the JSON so its braces, quotes and colons survive as one
            // query value, e.g. {"type":"text"} becomes %7B%22type%22%3A%22text%22%7D.
            val jsonString = json.encodeToString(ShareInParam.serializer(), shareParams)
            val encodedJson = Uri.encode(jsonString)
            navController.navigateTo("share?params=$encodedJson")
        }
    }

    private fun getUriFromIntent(intent: Intent): Uri? {
        // API 33 (TIRAMISU) and above use the type-safe overload. Older releases fall back to the
        // untyped, deprecated one.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(Intent.EXTRA_STREAM)
        }
    }

    private fun getUriListFromIntent(intent: Intent): List<Uri> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // A missing extra becomes an empty list, and handleSendMultipleIntent then does
            // nothing.
            intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java) ?: emptyList()
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM) ?: emptyList()
        }
    }

    /**
     * Only the provider's DISPLAY_NAME is consulted, with no scheme check. Unlike the two-argument
     * overload, this one never returns null and falls back to dorribex_file_<epoch millis>.
     */
    private fun getFileName(uri: Uri): String? {
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (nameIndex >= 0) {
                    return cursor.getString(nameIndex)
                }
            }
        }
        return "dorribex_file_${System.currentTimeMillis()}"
    }

    /**
     * 处理分享的文本内容
     */
    private fun handleSharedText(text: String) {
        // Text needs no copying, so it is encoded and navigated to directly on the scope's
        // dispatcher.
        lifecycleScope.launch {
            val shareParams = buildTextParams(text)
            val jsonString = json.encodeToString(ShareInParam.serializer(), shareParams)
            val encodedJson = Uri.encode(jsonString)
            navController.navigateTo("share?params=$encodedJson")
        }
    }

    /**
     * 处理分享的链接
     */
    private fun handleSharedLink(url: String, title: String?) {
        lifecycleScope.launch {
            // A null result here can only come from an empty url.
            val shareParams = buildLinkParams(url, title)
            shareParams?.let { param ->
                val jsonString = json.encodeToString(ShareInParam.serializer(), param)
                val encodedJson = Uri.encode(jsonString)
                navController.navigateTo("share?params=$encodedJson")
            } ?: run {
                timber.log.Timber.e("Failed to build link params for URL: $url")
            }
        }
    }

    /**
     * 处理分享的图片
     */
    internal fun handleSharedImage(imageUri: Uri) {
        lifecycleScope.launch {
            // The copy runs on IO, and the coroutine then resumes on lifecycleScope's dispatcher
            // before navigating.
            val shareParams = withContext(Dispatchers.IO) { buildImageParams(imageUri) }
            shareParams?.let { param ->
                val jsonString = json.encodeToString(ShareInParam.serializer(), param)
                val encodedJson = Uri.encode(jsonString)
                navController.navigateTo("share?params=$encodedJson")
            } ?: run {
                timber.log.Timber.e("Failed to build image params for URI: $imageUri")
            }
        }
    }

    private fun handleSharedMultipleImages(imageUris: ArrayList<Uri>) {
        lifecycleScope.launch {
            if (imageUris.isNotEmpty()) {
                // 处理第一张图片
                handleSharedImage(imageUris[0])
            }
        }
    }

    /**
     * 处理分享的视频
     */
    private fun handleSharedVideo(videoUri: Uri) {
        lifecycleScope.launch {
            // Same IO-then-navigate sequence as handleSharedImage, using buildVideoParams.
            val shareParams = withContext(Dispatchers.IO) { buildVideoParams(videoUri) }
            shareParams?.let { param ->
                val jsonString = json.encodeToString(ShareInParam.serializer(), param)
                val encodedJson = Uri.encode(jsonString)
                navController.navigateTo("share?params=$encodedJson")
            } ?: run {
                timber.log.Timber.e("Failed to build video params for URI: $videoUri")
            }
        }
    }

    /**
     * 处理分享的文件
     */
    private fun handleSharedFile(fileUri: Uri, mimeType: String?, fileName: String?) {
        lifecycleScope.launch {
            // mimeType is the intent's type and fileName comes from the one-argument getFileName,
            // so both are usually set here.
            val shareParams = withContext(Dispatchers.IO) { buildFileParams(fileUri, mimeType, fileName) }
            shareParams?.let { param ->
                val jsonString = json.encodeToString(ShareInParam.serializer(), param)
                val encodedJson = Uri.encode(jsonString)
                navController.navigateTo("share?params=$encodedJson")
            } ?: run {
                timber.log.Timber.e("Failed to build file params for URI: $fileUri")
            }
        }
    }

    /**
     * 处理媒体文件（图片和视频）的通用逻辑
     */
    private fun handleMediaFile(uri: Uri, type: String, defaultExtension: String): ShareInParam? {
        return try {
            validateUri(uri) ?: return null
            val originalFileName = getFileName(context.contentResolver, uri) ?: "${type}_${System.currentTimeMillis()}.${defaultExtension}"
            val tempFile = createTempFile(context, uri, originalFileName)
            validateTempFile(tempFile) ?: return null
            timber.log.Timber.d("Successfully created $type params: ${tempFile.absolutePath}")
            ShareInParam(type = type, path = listOf(tempFile.toURI().toString()))
        } catch (e: Exception) {
            timber.log.Timber.e(e, "Error building $type params for URI: $uri")
            null
        }
    }
}
