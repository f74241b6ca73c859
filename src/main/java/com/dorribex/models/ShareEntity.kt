package com.dorribex.models

import android.net.Uri

/**
 * 分享内容实体类
 */
data class ShareEntity(
    val content: String? = null,      // 分享的文本内容
    val title: String? = null,          // 分享的标题
    val url: String? = null,          // 网页URL（如果分享的是网页）
    val contentType: ShareContentType,// 分享的内容类型
    val mimeType: String? = null,    // 分享内容的MIME类型
    val fileUri: Uri? = null,        // 分享的文件URI（如果是文件）
    val localPath: String? = null     // 本地文件路径
)
