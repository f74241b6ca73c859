package com.dorribex.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

object UriUtils {
    /** The path of a route or URL without its query and fragment: "/share?params=x" gives "/share". */
    fun extractPathFromUrl(url: String): String = url.substringBefore('#').substringBefore('?')

    /** Size in bytes of the file behind [uri]; 0 when it cannot be read. */
    fun getFileSizeFromUri(context: Context, uri: Uri): Long {
        if (uri.scheme == "file") return uri.path?.let { File(it).length() } ?: 0L
        context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getLong(0)
        }
        return runCatching {
            context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length }
        }.getOrNull()?.takeIf { it >= 0 } ?: 0L
    }
}
