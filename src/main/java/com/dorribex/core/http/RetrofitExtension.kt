/*
 * Wraps a content Uri as a multipart file part whose bytes are streamed from the ContentResolver
 * only when the request is written, so the file is not loaded into memory first; content type,
 * size and file name all come from the resolver.
 */
package com.dorribex.core.http

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import okio.BufferedSink
import okio.source

/**
 * 将 Uri 转换为 MultipartBody.Part
 * @param context Android 上下文
 * @param uri 文件的 Uri
 * @param name 表单字段名称
 * @return MultipartBody.Part
 */
fun uriToMultipartBodyPart(
    context: Context,
    uri: Uri,
    name: String
): MultipartBody.Part {
    // 获取 MIME 类型
    val mimeType = context.contentResolver.getType(uri)
    val mediaType = mimeType?.toMediaTypeOrNull()

    // 创建 RequestBody - 直接从 Uri 读取数据
    val requestBody = object : RequestBody() {
        override fun contentType(): MediaType? = mediaType

        // Queries the resolver on every call. When the size column is missing, -1 tells OkHttp the
        // length is unknown, which also makes the whole multipart body's length unknown.
        override fun contentLength(): Long {
            // 获取文件大小
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                    if (sizeIndex != -1) {
                        return cursor.getLong(sizeIndex)
                    }
                }
            }
            return -1 // 未知大小
        }

        override fun writeTo(sink: BufferedSink) {
            // Opens a fresh stream on each write, so the body can be written again if OkHttp
            // retries the request.
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                sink.writeAll(inputStream.source())
            }
        }
    }

    // 获取文件名
    val fileName = context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) {
            // The name falls back to unknown_file when the cursor is null, has no rows or lacks
            // DISPLAY_NAME.
            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (nameIndex != -1) {
                cursor.getString(nameIndex)
            } else {
                "unknown_file"
            }
        } else {
            "unknown_file"
        }
    } ?: "unknown_file"

    return MultipartBody.Part.createFormData(name, fileName, requestBody)
}
