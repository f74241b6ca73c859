package unnamed

/** The text styles of the editor's text toolbar (jsType and resourceId in TextStyleEnumExtensions.kt). */
enum class TextStyleEnum {
    AI,
    BOLD,
    ITALIC,
    UNDERLINE,
    STRIKETHROUGH,
    CODE,
    REF,
    FUNCTION,
    TEXT_COLOR,
    BACK;

    companion object {
        /** The style a toolbar item names ("bold", "bilink", "textColor"…); null for other names. */
        fun fromString(name: String): TextStyleEnum? = when (name.lowercase()) {
            "ai" -> AI
            "bold" -> BOLD
            "italic" -> ITALIC
            "underline" -> UNDERLINE
            "strikethrough" -> STRIKETHROUGH
            "code" -> CODE
            "bilink" -> REF
            "equation" -> FUNCTION
            "textcolor" -> TEXT_COLOR
            "back" -> BACK
            else -> null
        }
    }
}
