/*
 * Serializable model of an AI command, with built-in audio, photo and link commands grouped into
 * per-category lists. Extension functions convert between `AICommand` and `AIInstruction`:
 * commands built from instructions are marked custom, and instructions built from commands get
 * fresh timestamps.
 */
package com.dorribex.models

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * When no id is passed, each instance gets a new random UUID, so two otherwise equal commands
 * differ.
 */
@Serializable
data class AICommand(
    val id: String = UUID.randomUUID().toString(),
    val rawValue: String = "custom_command",
    val emoji: String,    
    val title: String,              
    val description: String = "自定义指令",
    val isCustom: Boolean = false,  
    val prompt: String? = null          
) {
    companion object {
        // 音频相关预定义指令
        val audioSaveOnly = AICommand("1000", "audio_only", "💾", "只保存录音", "保存录音文件，不进行任何处理")
        val audioToText = AICommand("1001", "audio_to_text", "💬", "录音转文字", "将录音内容转换为文字")
        val audioSummarize = AICommand("1002", "audio_summarize", "📝", "分析总结", "智能分析并总结录音内容")

        // 图片相关预定义指令
        val photoSaveOnly = AICommand("2000", "photo_only", "💾", "只保存图片", "保存图片文件，不进行任何处理")
        val photoToText = AICommand("2001", "photo_to_text", "📝", "文字识别", "识别图片中的文字内容")
        val photoAnalyze = AICommand("2002", "photo_summarize", "🔍", "图片分析", "智能分析图片内容和场景")

        val linkSaveOnly = AICommand("3000","save_only", "💾", "只保存链接", "保存链接信息，不进行任何处理")
        val linkSummarize = AICommand("3001", "summarize_content", "📝", "内容摘要", "获取并总结网页主要内容")
        val linkExtractInfo = AICommand("3002","extract_key_info", "🔍", "关键信息提取", "提取网页中的关键信息和数据")
        val linkGenerateNotes = AICommand("3003", "generate_notes", "📋", "生成笔记", "基于网页内容生成结构化笔记")

        /**
         * Each list holds its category's predefined commands in declaration order.
         */
        val audioCommands = listOf(audioSaveOnly, audioToText, audioSummarize)
        val photoCommands = listOf(photoSaveOnly, photoToText, photoAnalyze)
        val linkCommands = listOf(linkSaveOnly,linkSummarize,linkExtractInfo,linkGenerateNotes)
    }
}

/**
 * The title is carried over; description, status, type and active are not.
 */
fun AIInstruction.toAICommand(): AICommand {
    // `rawValue` is left at its default "custom_command", and `isCustom` is forced to true
    // whatever the source is.
    return AICommand(
        id = this.id,
        emoji = this.emoji,
        title = this.title,
        description = "自定义指令",
        isCustom = true,
        prompt = this.prompt
    )
}

/**
 * `status`, `type` and `active` come from the caller, not from the command; `rawValue` and
 * `isCustom` are dropped.
 */
fun AICommand.toAIInstruction(userId: String, status: Int = 0, type: String = "audio", active: Boolean = true): AIInstruction {
    // One timestamp fills both `createdTime` and `updatedTime`, so a new instruction starts with
    // the two equal.
    val currentTime = System.currentTimeMillis()
    // A null `prompt` is stored as an empty string.
    return AIInstruction(
        id = this.id,
        active = active,
        createdTime = currentTime,
        emoji = this.emoji,
        prompt = this.prompt ?: "",
        status = status,
        title = this.title,
        description = this.description,
        type = type,
        updatedTime = currentTime,

        userId = userId
    )
}
