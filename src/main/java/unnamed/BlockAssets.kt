/*
 * Maps each block type to the drawable resource id of its icon. A dark-theme table is checked
 * first when requested, then the light table. Both overloads return -1 when neither table has the
 * type. As listed, the light table covers all 25 BlockType constants.
 */
package unnamed

import com.dorribex.flutter_app.R

object BlockAssets {
    // 资源映射表
    private val assetMap = mapOf(
        BlockType.TEXT to R.drawable.block_text,
        BlockType.TODO_LIST to R.drawable.block_todo_list,
        BlockType.TODO_LIST_PRO to R.drawable.block_todo_list,
        BlockType.HEADER_H1 to R.drawable.block_title_h1,
        BlockType.HEADER_H2 to R.drawable.block_title_h2,
        BlockType.HEADER_H3 to R.drawable.block_title_h3,
        BlockType.HEADER_H4 to R.drawable.block_title_h4,
        BlockType.TOGGLE_HEADER_H1 to R.drawable.block_title_h1,
        BlockType.TOGGLE_HEADER_H2 to R.drawable.block_title_h2,
        BlockType.TOGGLE_HEADER_H3 to R.drawable.block_title_h3,
        BlockType.TOGGLE_HEADER_H4 to R.drawable.block_title_h4,
        BlockType.PAGE to R.drawable.block_page,
        BlockType.DIVIDER to R.drawable.block_divider,
        BlockType.BULLET_LIST to R.drawable.block_bullet_list,
        BlockType.ENUM_LIST to R.drawable.block_number_list,
        BlockType.TOGGLE_LIST to R.drawable.block_toggle_list,
        BlockType.QUOTE to R.drawable.block_quote,
        BlockType.CALLOUT to R.drawable.block_callout,
        BlockType.CODE to R.drawable.block_code,
        BlockType.IMAGE to R.drawable.block_photo,
        BlockType.VIDEO to R.drawable.block_video,
        BlockType.AUDIO to R.drawable.block_music,
        BlockType.FILE to R.drawable.block_doc_text,
        BlockType.EMBED to R.drawable.block_embed,
        BlockType.BOOKMARK to R.drawable.block_bookmark
    )

    /**
     * This table is empty, so dark lookups currently fall through to assetMap. Any entry added
     * here overrides the light icon whenever isDark is true.
     */
    private val darkAssetMap = mapOf<BlockType, Int>()

    fun getAssetPath(type: BlockType, isDark: Boolean = false): Int {
        if (isDark) {
            if (darkAssetMap.containsKey(type)) {
                return darkAssetMap[type]!!
            }
        }
        return assetMap[type]?: -1
    }

    /**
     * The string must match a constant name exactly. BlockType.valueOf throws
     * IllegalArgumentException for anything else, such as "text", before the -1 fallback is
     * reached.
     */
    fun getAssetPath(type: String, isDark: Boolean = false): Int {
        if (isDark) {
            if (darkAssetMap.containsKey(BlockType.valueOf(type))) {
                return darkAssetMap[BlockType.valueOf(type)]!!
            }
        }
        return assetMap[BlockType.valueOf(type)]?: -1
    }
}
