package unnamed

// 工具栏
data class EditToolBarItemEntity(
    val editToolItemType: ToolBarItemType?,
    val imagePath: String?,
    val enabled: Boolean = true,
    val active: Boolean = false,
    val value: Any? = null
)
