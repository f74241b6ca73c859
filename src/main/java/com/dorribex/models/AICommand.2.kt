package com.dorribex.models

/**
 * Name and title both come from title; description, status, type and active are not carried over.
 */
fun AIInstruction.toAICommand(): AICommand {
    return AICommand(
        id = this.id,
        name = this.title,
        emoji = this.emoji,
        title = this.title,
        description = "自定义指令",
        isCustom = true,
        prompt = this.prompt
    )
}

fun AICommand.toAIInstruction(userId: String, status: Int = 0, type: String = "audio", active: Boolean = true): AIInstruction {
    // Shared so created and updated times match.
    val currentTime = System.currentTimeMillis()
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
