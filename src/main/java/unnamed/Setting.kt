/*
 * Holds the serialized page cover and icon settings and derives display values from them.
 * pageCoverUrl turns the cover path into a thumbnail URI. iconStyle reads the first pageIcon entry
 * as a style tag, and icon and linkURL return the last entry only when that tag matches.
 */
package unnamed

import android.net.Uri
import com.dorribex.models.PageFontIcon
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Setting(
    @SerialName("page_cover")
    val pageCover: String? = null,
    @SerialName("page_icon")
    val pageIcon: List<String>? = null
) {
    fun pageCoverUrl(schemeIsDark: Boolean): Uri? {
        if (pageCover == null || pageCover.isEmpty()) {
            return null
        }
        // For "a/b/c.jpg" the parts are ["a/b/c", "jpg"], so index 0 gets the suffix and the
        // result is "a/b/c_thumb.jpg"; with no dot the index is -1, so the string is parsed
        // unchanged.
        var list = pageCover.split(".").toMutableList()
        var suffix: String

        var uri: Uri?
        // 在扩展名前的一段末尾加上缩略图后缀
        (list.size - 2).takeIf { it >= 0 }?.run {
            // The dark suffix is used only when the scheme is dark and the cover path contains
            // "/shuimo/".
            if ((!schemeIsDark) || !pageCover.contains("/shuimo/")) {
                suffix = "_thumb"
            }
            else {
                suffix = "_thumb_dark"
            }
            list.set(this, list[this] + suffix)
        }
        try {
            uri = Uri.parse(list.joinToString("."))
        } catch (error: Exception) {
            uri = null
        }

        return uri
    }

    val iconStyle: IconStyle
        get() {
            // A null or empty list, or an unknown tag, yields NONE.
            var str : String? = this.pageIcon?.firstOrNull()
            if (str == null) {
                return IconStyle.NONE
            } else {
                when (str) {
                    "link" -> {
                        return IconStyle.LINK
                    }
                    "emoji" -> {
                        return IconStyle.EMOJI
                    }
                    "fontAwesome" -> {
                        return IconStyle.FONTAWESOME
                    }
                    else -> {
                        return IconStyle.NONE
                    }
                }
            }
        }

    val icon: String get() {
        if (this.iconStyle == IconStyle.EMOJI) {
            return this.pageIcon?.lastOrNull() ?: ""
        } else {
            return ""
        }
    }

    val linkURL: Uri? get() {
        if (this.iconStyle != IconStyle.LINK) {
            return null
        }
        var str = this.pageIcon?.lastOrNull() ?: return null
        return try {
            Uri.parse(str)
        } catch (error: Throwable) {
            null
        }
    }

    /**
     * Unlike icon and linkURL, this ignores iconStyle and wraps the last entry, or an empty
     * string.
     */
    val pageFontIcon: PageFontIcon get() {
        return PageFontIcon(this.pageIcon?.lastOrNull() ?: "")
    }
}
