package com.dorribex.models

import android.net.Uri

/**
 * Groups a file's Uri with its name, size and type.
 */
data class FileInfo(
    val fileName: String,  // 文件名
    val fileUri: Uri,      // 文件Uri
    val fileSize: Long,    // 文件大小
    val fileType: String ,  // 文件类型
)
