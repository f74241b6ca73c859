package com.dorribex.flutter_app.ui.screens.quickadd

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.kyant.capsule.ContinuousRoundedRectangle
import com.dorribex.core.repository.DorribexHttpRepository
import com.dorribex.core.theme.ThemeColor
import com.dorribex.flutter_app.ui.viewmodels.FeatureFlagKey
import com.dorribex.flutter_app.ui.viewmodels.FeaturesViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import com.dorribex.flutter_app.ui.viewmodels.RecordingViewModel
import com.dorribex.flutter_app.ui.viewmodels.formatTimeSeconds
import com.dorribex.models.AICommand
import com.dorribex.models.FileInfo
import com.dorribex.models.Space
import com.dorribex.models.DorribexOSS
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 录音结果配置类
 * 处理录音文件的上传和AI命令
 */
data class RecordingResultConfiguration(
    override val context: Context,
    override val contentUri: String?, // 文件路径
    val duration: Long, // 录音时长（秒）
    val space: Space?,
    val featuresViewModel: FeaturesViewModel,
    val dorribexHttpRepository: DorribexHttpRepository,
    override var aiResultType: AIResultType = AIResultType.AUDIO
) : AIResultBaseViewConfiguration<String?> {
    
    /**
     * Checks run in order and the first failure returns at once. The String is the message shown
     * to the user and is empty on success. Example: a 700-second recording in a free space with
     * MOBILE_AI_ADD on fails for a summary command but passes for audioSaveOnly.
     */
    override fun checkContentValid(command: AICommand): Pair<Boolean, String> {
        // 录音时长检查
        if (duration <= 0L) {
            return Pair(false, "录音时长需大于0秒才能进行总结")
        }
        // The duration is in seconds, so MAX_DURATION_SEC is a 60-minute cap, and exactly 3600
        // seconds still passes.
        if (duration > RecordingViewModel.MAX_DURATION_SEC) {
            return Pair(false, "录音时长不能超过60分钟")
        }
        
        // 免费版空间AI时长限制检查
        if (command.id != AICommand.audioSaveOnly.id) {
            // A null space skips the free-tier check here. A null space fails later, when
            // uploadAudioFile runs. The 600-second limit uses a strict greater-than, so a
            // recording of exactly 600 seconds is still allowed.
            space?.let { workspace ->
                if (workspace.isFree && duration > 600L && 
                    featuresViewModel.isFeatureEnabled(FeatureFlagKey.MOBILE_AI_ADD)) {
                    return Pair(false, "免费版空间AI处理时长上限为10分钟")
                }
            }
        }
        
        return Pair(true, "")
    }
    
    @Composable
    override fun TopContentCard() {
        val colorViewModel = LocalColorViewModel.current
        // Collecting the theme flow as state recomposes the card whenever the theme color changes.
        val currentThemeColor: ThemeColor by colorViewModel.currentThemeColor.collectAsState()
        
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .clip(ContinuousRoundedRectangle(20.dp))
                .background(currentThemeColor.commonLineLightColor)
                .padding(horizontal = 12.dp, vertical = 12.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            Row(
                modifier = Modifier,
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.GraphicEq,
                    contentDescription = "录音文件",
                    modifier = Modifier.size(36.dp),
                    tint = currentThemeColor.commonLevel1BaseColor
                )
                
                Column(
                    modifier = Modifier
                ) {
                    Text(
                        text = "录音文件",
                        color = currentThemeColor.commonLevel1BaseColor,
                        fontSize = 16.sp
                    )
                    
                    Spacer(modifier = Modifier.height(4.dp))
                    
                    // duration is already in seconds, so it is passed to formatTimeSeconds
                    // unconverted.
                    Text(
                        text = "时长: ${formatTimeSeconds(duration)}",
                        color = Color.Gray,
                        fontSize = 14.sp
                    )
                }
            }
        }
    }
    
    /**
     * Any throwable from the upload, including the null-space, null-path and missing-file errors,
     * becomes Result.failure instead of reaching the caller.
     */
    override suspend fun uploadFile(): Result<DorribexOSS> {
        return try {
            val dorribexOSS = uploadAudioFile()
            Result.success(dorribexOSS)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }
    
    override fun getAvailableCommands(): List<AICommand> {
        // With the flag off, only save-only is offered, so the free-tier AI limit in
        // checkContentValid never applies to a command the user could pick.
        return if (featuresViewModel.isFeatureEnabled(FeatureFlagKey.MOBILE_AI_ADD)) {
            AICommand.audioCommands
        } else {
            listOf(AICommand.audioSaveOnly)
        }
    }
    
    /**
     * Unlike uploadFile, this path rethrows upload errors to its caller.
     */
    override suspend fun handleSaveOnly(): DorribexOSS {
        return uploadAudioFile()
    }
    
    /**
     * A null path or an already-missing file does nothing, and deletion errors are swallowed.
     * Calling this more than once is therefore harmless.
     */
    override fun cleanup() {
        contentUri?.let { uri ->
            try {
                val file = File(uri)
                if (file.exists()) {
                    file.delete()
                }
            } catch (e: Exception) {
                // 忽略清理错误
            }
        }
    }
    
    // 私有方法：上传音频文件
    private suspend fun uploadAudioFile(): DorribexOSS {
        // The file checks and the network upload both run on the IO dispatcher, off the caller's
        // thread.
        return withContext(Dispatchers.IO) {
            if (space == null) {
                // Throwing here lets the upload call below use space.id without another null
                // check.
                throw Exception("Space is null")
            }
            
            val filePath = contentUri ?: throw Exception("ContentUri is null")
            
            val file = File(filePath)
            // The name, size and Uri all come from the file on disk. The MIME type is fixed to
            // audio/aac, whatever the file's extension.
            if (file.exists()) {
                // 创建FileInfo并上传到OSS
                val fileInfo = FileInfo(
                    fileName = file.name,
                    fileUri = Uri.fromFile(file),
                    fileSize = file.length(),
                    fileType = "audio/aac"
                )
                
                // The DorribexOSS returned by this call is the value of the whole withContext
                // block, and so the function's result.
                dorribexHttpRepository.uploadToOSS(context, space.id, fileInfo)
            } else {
                throw FileNotFoundException("Audio file not found at path: $filePath")
            }
        }
    }
}
