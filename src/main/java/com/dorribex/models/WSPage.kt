/*
 * Holds a page's ID, icon descriptor list and rich-text title, and derives display text and icon
 * details from them; the first icon entry picks the style and the last entry names it.
 */
package com.dorribex.models

import kotlinx.serialization.Serializable
import unnamed.AttributeItem

/**
 * 页面模型
 */
@Serializable
data class WSPage(
    val pageId: String,
    val icon: List<String>,
    val title: List<List<AttributeItem>>?
) {
    /**
     * 获取页面标题的纯文本格式
     */
    val pageTitle: String get() {
        // Joins the first item of each title segment, using a list item's first string; for
        // example [["Hi"],["!"]] gives "Hi!", and an empty result falls back to 新页面.
        return (if (title.isNullOrEmpty()) listOf(emptyList()) else title).joinToString("") { attrArray ->
            attrArray.firstOrNull()?.let { first ->
                when (first) {
                    is AttributeItem.StringItem -> first.value
                    is AttributeItem.ListItem -> first.value.firstOrNull() ?: ""
                }
            } ?: ""
        }.let { result ->
            if (result.isEmpty()) "新页面" else result
        }
    }

    /**
     * 获取图标样式
     */
    val iconStyle: IconStyle get() {
        // A missing or unknown first entry maps to NONE.
        return when (icon.firstOrNull()) {
            "link" -> IconStyle.LINK
            "emoji" -> IconStyle.EMOJI
            "fontAwesome" -> IconStyle.FONT_AWESOME
            else -> IconStyle.NONE
        }
    }

    /**
     * 获取图标名称（icon 列表的最后一项）
     */
    val iconName: String get() {
        return icon.lastOrNull() ?: ""
    }

    fun getPageFontIcon(): PageFontIcon {
        // Uses the same last-entry rule as iconName, wrapped in PageFontIcon.
        return PageFontIcon(icon.lastOrNull() ?: "")
    }
}
