/*
 * Lists the editor toolbar actions and gives each a toolbar name and a drawable icon, while from()
 * turns lowercase keys into entries.
 */
package unnamed

import com.dorribex.flutter_app.R

enum class ToolBarItemType {
    AI,
    ADD,
    TRANSFER,
    UN_INDENT,
    INDENT,
    IMAGE,
    PASTE,
    MENTION,
    BLOCK_COLOR,
    TRASH,
    UNDO,
    REDO,
    KEYBOARD,
    KEYBOARD_SHOW;

    /**
     * Several names differ from the constant, such as TRANSFER giving "TEXT" and INDENT giving
     * "DOTAB", and BLOCK_COLOR gives an empty string.
     */
    val toolbarName: String
        get() = when (this) {
            AI -> "AI"
            ADD -> "ADD"
            TRANSFER -> "TEXT"
            UN_INDENT -> "SHIFTTAB"
            INDENT -> "DOTAB"
            IMAGE -> "INSERTPICTURE"
            PASTE -> "PASTE"
            MENTION -> "MENTION"
            TRASH -> "TRASH"
            UNDO -> "DOUNDO"
            REDO -> "DOREDO"
            BLOCK_COLOR -> ""
            KEYBOARD -> "KEYBOARD"
            KEYBOARD_SHOW -> "KEYBOARDSHOW"
        }

    /**
     * Holds a drawable resource id, not a file path, and BLOCK_COLOR returns -1 instead of an id.
     */
    val iconPath: Int
        get() = when(this) {
            AI -> R.drawable.toolbar_ai
            ADD -> R.drawable.toolbar_add
            TRANSFER -> R.drawable.toolbar_transfer
            UN_INDENT -> R.drawable.toolbar_unindent
            INDENT -> R.drawable.toolbar_indent
            IMAGE -> R.drawable.toolbar_image
            PASTE -> R.drawable.toolbar_paste
            MENTION -> R.drawable.toolbar_mention
            TRASH -> R.drawable.toolbar_trash
            UNDO -> R.drawable.toolbar_undo
            REDO -> R.drawable.toolbar_redo
            BLOCK_COLOR -> -1
            KEYBOARD -> R.drawable.toolbar_keyboard
            KEYBOARD_SHOW -> R.drawable.toolbar_keyboard_show
        }

    companion object {
        /**
         * Matching is case-sensitive and "transform" maps to TRANSFER. KEYBOARD and KEYBOARD_SHOW
         * have no key here, and any unknown key gives null.
         */
        fun from(string: String): ToolBarItemType? {
            return when (string) {
                "indent" -> INDENT
                "unindent" -> UN_INDENT
                "ai" -> AI
                "add" -> ADD
                "redo" -> REDO
                "undo" -> UNDO
                "image" -> IMAGE
                "paste" -> PASTE
                "trash" -> TRASH
                "mention" -> MENTION
                "transform" -> TRANSFER
                "blockColor" -> BLOCK_COLOR
                else -> null
            }
        }
    }
}
