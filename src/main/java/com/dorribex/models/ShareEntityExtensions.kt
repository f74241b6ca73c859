/*
 * Builds a ShareEntity for every ShareContentType except UNKNOWN. The text builder always sets a
 * fixed title, and the other builders use a fixed fallback title when none is given. The link
 * builder instead falls back to the URL as its title. Image, video and file shares keep the Uri
 * both as fileUri and, in string form, as localPath.
 */
package com.dorribex.models

import android.net.Uri

/**
 * 创建分享实体的辅助函数
 */
fun createTextShare(text: String): ShareEntity {
    return ShareEntity(
        content = text,
        title = "分享文本",
        contentType = ShareContentType.TEXT
    )
}

fun createLinkShare(url: String, title: String? = null, description: String? = null): ShareEntity {
    return ShareEntity(
        url = url,
        title = title ?: url,
        content = description,
        contentType = ShareContentType.WEB_PAGE
    )
}

fun createImageShare(imageUri: Uri, title: String? = null): ShareEntity {
    return ShareEntity(
        title = title ?: "分享图片",
        fileUri = imageUri,
        mimeType = "image/*",
        contentType = ShareContentType.IMG,
        localPath = imageUri.toString()
    )
}

fun createVideoShare(videoUri: Uri, title: String? = null): ShareEntity {
    return ShareEntity(
        title = title ?: "分享视频",
        fileUri = videoUri,
        mimeType = "video/*",
        contentType = ShareContentType.VIDEO,
        localPath = videoUri.toString()
    )
}

/**
 * Unlike the image and video builders, this one passes mimeType through as given, so it may be
 * null.
 */
fun createFileShare(fileUri: Uri, mimeType: String?, fileName: String?): ShareEntity {
    return ShareEntity(
        title = fileName ?: "分享文件",
        fileUri = fileUri,
        mimeType = mimeType,
        contentType = ShareContentType.FILE,
        localPath = fileUri.toString()
    )
}
