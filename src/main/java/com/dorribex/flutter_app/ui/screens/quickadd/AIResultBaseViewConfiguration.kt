/*
 * Contract for a content source of type T: it checks whether its content is valid for each
 * command, saves it or uploads it as DorribexOSS, draws its own top card and may release
 * resources.
 */
package com.dorribex.flutter_app.ui.screens.quickadd

import android.content.Context

import androidx.compose.runtime.Composable

import com.dorribex.models.AICommand
import com.dorribex.models.DorribexOSS

interface AIResultBaseViewConfiguration<T> {
    val contentUri: T
    var aiResultType: AIResultType
    fun getAvailableCommands(): List<AICommand>
    val context: Context

    // 检查内容是否有效
    fun checkContentValid(command: AICommand): Pair<Boolean, String>

    // 处理仅保存
    suspend fun handleSaveOnly(): DorribexOSS

    // 上传文件（返回完整的 DorribexOSS 信息）
    suspend fun uploadFile(): Result<DorribexOSS>

    // 清理资源（可选实现）
    fun cleanup() {}
    // 自定义UI组件
    @Composable
    fun TopContentCard()
}
