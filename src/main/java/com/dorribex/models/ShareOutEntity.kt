/*
 * Describes one share request and derives from it the text to share, whether it is a poster or a
 * link share, and a key-value map of its fields.
 */
package com.dorribex.models

import kotlinx.serialization.Serializable

@Serializable
data class ShareOutEntity(
    val widgetTitle: String? = null, // 组件的标题
    val content: String? = "",       // 分享的内容, 可选
    val title: String? = "",         // 分享的标题, 可选
    val imageData: String? = null,   // 组件的截图(nullable), 有值时为海报分享
    val shareIconUrl: String? = "https://static2.example/share/og_icon.png?x-oss-process=image/resize,s_100",// 分享的图标 url
    val imageUrl: String? = null,    // 外部图片链接(nullable)
    val url: String? = "",           // 当前页面的链接, 可选
    val localPath: String? = null    // 分享外部资产, 在本地的路径
) {
    /**
     * Drops nulls only, so empty strings stay: title "A" with url "" gives "A\n".
     */
    val shareText: String
        get() = listOf(title, url).filterNotNull().joinToString("\n")

    /**
     * Any non-null imageData, even an empty string, makes this a poster share.
     */
    val shareType: ShareType
        get() = if (imageData == null) ShareType.SHARE_LINK else ShareType.PLAY_BILL

    val isPlayBill: Boolean
        get() = shareType == ShareType.PLAY_BILL

    val urlObj: String?
        get() = if (url.isNullOrEmpty()) null else url

    /**
     * Leaves out widgetTitle and localPath.
     */
    fun toJsonMap(): Map<String, Any?> = mapOf(
        "content" to content,
        "title" to title,
        "imageData" to imageData,
        "shareIconUrl" to shareIconUrl,
        "imageUrl" to imageUrl,
        "url" to url
    )
}
