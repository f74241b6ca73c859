/*
 * Extension properties that map each TextStyleEnum value to a type string for the JS side and to a
 * drawable resource ID.
 */
package unnamed

import com.dorribex.flutter_app.R

/**
 * JS中TextStyle对应的类型
 */
val TextStyleEnum.jsType: String
    get() = when (this) {
        // This when is an expression over an enum, so it must be exhaustive: adding a constant
        // stops compilation until it is mapped here.
        TextStyleEnum.AI -> "AI"
        TextStyleEnum.BOLD -> "B"
        TextStyleEnum.ITALIC -> "i"
        TextStyleEnum.UNDERLINE -> "U"
        TextStyleEnum.STRIKETHROUGH -> "S"
        TextStyleEnum.CODE -> "<>"
        TextStyleEnum.REF -> "BiLink"
        TextStyleEnum.FUNCTION -> "Equation"
        TextStyleEnum.TEXT_COLOR -> "textColor"
        TextStyleEnum.BACK -> ""
    }

// TextStyleEnum 映射到资源ID
val TextStyleEnum.resourceId: Int
    get() = when (this) {
        TextStyleEnum.AI -> R.drawable.toolbar_ai
        TextStyleEnum.BOLD -> R.drawable.text_bold
        TextStyleEnum.ITALIC -> R.drawable.text_italic
        TextStyleEnum.UNDERLINE -> R.drawable.text_underline
        TextStyleEnum.STRIKETHROUGH -> R.drawable.text_strikethrough
        TextStyleEnum.CODE -> R.drawable.text_code
        TextStyleEnum.REF -> R.drawable.text_ref
        TextStyleEnum.FUNCTION -> R.drawable.text_function
        // TEXT_COLOR has no drawable and yields -1, so callers must check for -1 before using the
        // value as a resource ID.
        TextStyleEnum.TEXT_COLOR -> -1
        TextStyleEnum.BACK -> R.drawable.text_back
    }
