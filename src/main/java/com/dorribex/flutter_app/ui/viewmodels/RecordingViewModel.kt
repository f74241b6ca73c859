/*
 * Drives one microphone recording into a fixed AAC file in the app cache and publishes its state,
 * elapsed and remaining seconds, and file path as StateFlows. startRecording takes transient audio
 * focus, configures and starts a MediaRecorder, then launches a coroutine timer. Pause, resume and
 * stop move the state among RECORDING, PAUSED and FINISHED while summing recorded milliseconds in
 * timeAtPause. The focus listener pauses on a transient loss, resumes on regain only when that
 * loss caused the pause, and stops on a permanent loss. stopRecording, deleteRecording and
 * onCleared release the recorder and give up focus, and the timer stops the recording itself at
 * the one-hour cap.
 */
package com.dorribex.flutter_app.ui.viewmodels

import android.app.Application
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaRecorder
import android.os.Build
import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * application supplies the audio service, the cache directory for the output file and, on API 31
 * and up, the MediaRecorder constructor's context.
 */
class RecordingViewModel(val application: Application) : ViewModel() {

    companion object {
        private const val AUDIO_FILE_NAME = "recording.aac"
        /**
         * The timer compares elapsed whole seconds against this cap, and remaining time counts
         * down from it to zero.
         */
        const val MAX_DURATION_SEC = 3600L // 1 hour
    }

    /**
     * Starts IDLE. startRecording only proceeds from IDLE or FINISHED, and deleteRecording returns
     * to IDLE from any state.
     */
    private val _recordingState = MutableStateFlow(RecordingState.IDLE)
    val recordingState: StateFlow<RecordingState> = _recordingState.asStateFlow()

    private val _remainingTimeSec = MutableStateFlow(MAX_DURATION_SEC)
    val remainingTimeSec: StateFlow<Long> = _remainingTimeSec.asStateFlow()

    private val _elapsedTimeSec = MutableStateFlow(0L) // 用于显示录音时长 (currentTimeStr)
    val elapsedTimeSec: StateFlow<Long> = _elapsedTimeSec.asStateFlow()

    private val _audioFilePath = MutableStateFlow<String?>(null)
    val audioFilePath: StateFlow<String?> = _audioFilePath.asStateFlow() // 暴露音频文件路径

    private var mediaRecorder: MediaRecorder? = null
    private var audioFile: File? = null
    private var timerJob: Job? = null
    /**
     * elapsedRealtime at the start of the current RECORDING stretch. It is reset on start and on
     * resume, so paused spans are never counted.
     */
    private var recordingStartTime: Long = 0L
    private var timeAtPause: Long = 0L // 暂停时累计的录音时间 (毫秒)
    private var audioFocusRequest: AudioFocusRequest? = null // AudioFocusRequest 实例
    private val audioManager: AudioManager = application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var wasRecordingBeforeLoss: Boolean = false // 用于记录音频焦点丢失前是否正在录音

    private val focusLock = Any()

    /**
     * Besides returning the path, this stores the file in audioFile and publishes its path. The
     * name is fixed, so every recording reuses the same path.
     */
    private fun getAudioFilePath(context: Context): String {
        val outputDir = context.cacheDir
        val outputFile = File(outputDir, AUDIO_FILE_NAME)
        audioFile = outputFile
        _audioFilePath.value = outputFile.absolutePath // 更新路径状态
        return audioFile!!.absolutePath
    }

    // 音频焦点变化监听器
    private val afChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            // The flag is cleared so a later GAIN does not resume. stopRecording already gives up
            // focus, so after an active recording the abandon below finds no request held.
            AudioManager.AUDIOFOCUS_LOSS -> {
                println("音频焦点：永久性丢失 (AUDIOFOCUS_LOSS)")
                // 永久性丢失焦点，停止录音并释放资源
                if (_recordingState.value == RecordingState.RECORDING || _recordingState.value == RecordingState.PAUSED) {
                    wasRecordingBeforeLoss = false // 标记录音已完全停止
                    stopRecording() // 确保录音完全停止
                }
                abandonAudioFocus() // 尝试放弃焦点，尽管系统可能已经替换了active的request
            }
            // Only an active recording is paused and flagged. A manual pause leaves the flag
            // false, so a later GAIN does not resume it.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                println("音频焦点：暂时性丢失 (AUDIOFOCUS_LOSS_TRANSIENT)")
                // 暂时性丢失焦点，如果正在录音，则暂停
                if (_recordingState.value == RecordingState.RECORDING) {
                    wasRecordingBeforeLoss = true // 标记录音前处于录制状态
                    pauseRecording()
                }
            }
            // Ducking is handled like a transient loss: the recording is paused, not lowered in
            // volume.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                println("音频焦点：暂时性丢失，可降低音量 (AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)")
                 if (_recordingState.value == RecordingState.RECORDING) {
                    wasRecordingBeforeLoss = true // 标记录音前处于录制状态
                    pauseRecording()
                }
                // 如果选择降低音量而不是暂停，这里应执行音量降低逻辑
            }
            // resumeRecording asks for focus again, and if that is refused it stops the recording
            // instead.
            AudioManager.AUDIOFOCUS_GAIN -> {
                println("音频焦点：重新获得 (AUDIOFOCUS_GAIN)")
                // 重新获得焦点，如果之前是因暂时性丢失而暂停，则恢复录音
                if (wasRecordingBeforeLoss) {
                    wasRecordingBeforeLoss = false // 清除标记
                    resumeRecording() // 尝试恢复录音
                }
                // 如果之前是永久性丢失后停止的，则不自动恢复，用户需手动开始新录音
            }
            // 其他焦点变化类型不做处理
        }
    }

    // 请求音频焦点 (使用 AudioFocusRequest - API 26+)
    private fun requestAudioFocus(): Boolean {
        // AUDIOFOCUS_GAIN_TRANSIENT 表示我们希望短暂地获得焦点以进行录音。
        // setAcceptsDelayedFocusGain(false) 表示如果焦点不能立即获得，则不希望稍后获得。
        audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            .setAcceptsDelayedFocusGain(false)
            .setOnAudioFocusChangeListener(afChangeListener)
            .build()

        // Each call replaces the stored request, so abandonAudioFocus gives up only the latest
        // one. With delayed gain off, only GRANTED counts as success.
        val result = audioManager.requestAudioFocus(audioFocusRequest!!)
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    // 放弃音频焦点 (使用 AudioFocusRequest - API 26+)
    private fun abandonAudioFocus() {
        // Does nothing when no request is held, so repeated calls from stop, the failure paths and
        // onCleared are harmless.
        audioFocusRequest?.let {
            audioManager.abandonAudioFocusRequest(it)
            audioFocusRequest = null
        }
    }

    /**
     * Focus is requested before any recorder work, so a refusal leaves nothing to clean up.
     */
    fun startRecording() {
        if (_recordingState.value != RecordingState.IDLE && _recordingState.value != RecordingState.FINISHED) {
            println("获取音频焦点失败，无法开始录音。")
            return
        }

        val focusGranted = requestAudioFocus()
        if (!focusGranted) {
            println("获取音频焦点失败，无法开始录音。")
            return
        }

        // Every release sets the recorder to null, so a fresh one is normally built here. The
        // Context constructor needs API 31 (S).
        if (mediaRecorder == null) {
            mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                MediaRecorder(application)
            } else {
                @Suppress("DEPRECATION")
                MediaRecorder()
            }
        }

        try {
            // MediaRecorder needs the source before the output format, the format before the
            // encoder and file, and prepare before start; a different order throws
            // IllegalStateException.
            mediaRecorder?.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioSamplingRate(44100)
                setAudioChannels(2)
                setAudioEncodingBitRate(128000)
                setOutputFile(getAudioFilePath(application))
                prepare()
                start()
            }
            // Counters reset only after start succeeds, so a failed start leaves the previous
            // counters untouched.
            _recordingState.value = RecordingState.RECORDING
            _remainingTimeSec.value = MAX_DURATION_SEC
            _elapsedTimeSec.value = 0L
            timeAtPause = 0L
            recordingStartTime = SystemClock.elapsedRealtime()
            wasRecordingBeforeLoss = false // 开始新录音时，清除之前的焦点丢失标记
            println("录音开始: ${audioFile?.absolutePath}")
            startTimer()
        } catch (e: IOException) {
            println("MediaRecorder prepare() 失败: ${e.message}")
            _recordingState.value = RecordingState.IDLE
            releaseMediaRecorder() // 清理资源
            abandonAudioFocus()    // 获取焦点成功但失败了，也应放弃
        } catch (e: IllegalStateException) {
            println("MediaRecorder start() 或其他 IllegalStateException 失败: ${e.message}")
            _recordingState.value = RecordingState.IDLE
            releaseMediaRecorder() // 清理资源
            abandonAudioFocus()    // 获取焦点成功但失败了，也应放弃
        }
    }

    /**
     * The timer is cancelled and the running stretch added to timeAtPause before the state
     * changes. Example: after 5000 ms of recording, pause leaves timeAtPause at 5000. If pause()
     * throws, the state stays RECORDING and the timer keeps running.
     */
    fun pauseRecording() {
        if (_recordingState.value == RecordingState.RECORDING) {
            try {
                mediaRecorder?.pause()
                timerJob?.cancel() // 取消计时器
                timeAtPause += (SystemClock.elapsedRealtime() - recordingStartTime) // 累加已录制时间
                _recordingState.value = RecordingState.PAUSED
                // wasRecordingBeforeLoss 在这种主动暂停时不应改变，因为它用于区分焦点丢失和主动暂停
                println("录音暂停于 ${_remainingTimeSec.value}s")
            } catch (e: IllegalStateException) {
                println("MediaRecorder pause() 失败: ${e.message}")
            }
        }
    }

    /**
     * Focus is requested again because an earlier loss may have ended it. A refusal ends the
     * recording rather than leaving it paused.
     */
    fun resumeRecording() {
        if (_recordingState.value == RecordingState.PAUSED) {
            val focusGranted = requestAudioFocus()
            if (!focusGranted) {
                println("恢复录音时获取音频焦点失败！")
                stopRecording() // 停止录音并释放资源
                return
            }

            try {
                mediaRecorder?.resume()
                _recordingState.value = RecordingState.RECORDING
                // The new base keeps the paused span out of the total. Example: 2500 ms after
                // resuming, stop adds 2500 to timeAtPause 5000, giving 7500 ms, shown as 7 s.
                recordingStartTime = SystemClock.elapsedRealtime() // 更新开始时间基准
                println("录音恢复，剩余 ${_remainingTimeSec.value}s")
                startTimer()
            } catch (e: IllegalStateException) {
                println("MediaRecorder resume() 失败: ${e.message}")
            }
        }
    }

    /**
     * Ignored unless RECORDING or PAUSED. A paused recording already has its time in timeAtPause,
     * so only RECORDING adds the last stretch.
     */
    fun stopRecording() {
        if (_recordingState.value == RecordingState.RECORDING || _recordingState.value == RecordingState.PAUSED) {
            if (_recordingState.value == RecordingState.RECORDING) {
                 timeAtPause += (SystemClock.elapsedRealtime() - recordingStartTime) // 累加最后一段录制时间
            }
            _elapsedTimeSec.value = timeAtPause / 1000 // 更新最终录制时长
            try {
                mediaRecorder?.stop()
            } catch (e: IllegalStateException) {
                println("MediaRecorder stop() 失败: ${e.message}")
                // 这里即使 stop 失败，也要把状态设置为 FINISHED 并释放资源
            } finally {
                releaseMediaRecorder()         // 释放 MediaRecorder
                abandonAudioFocus()              // 放弃音频焦点
                timerJob?.cancel()             // 确保计时器停止
                _recordingState.value = RecordingState.FINISHED
                wasRecordingBeforeLoss = false // 录音正常完成，清除标记
                println("录音结束。文件: ${audioFile?.absolutePath}。总时长: ${_elapsedTimeSec.value}s")
            }
        }
    }

    /**
     * Works from any state: it cancels the timer, releases the recorder and focus, deletes the
     * file if it exists and returns every counter to its start value. A failed delete is only
     * logged, and the path is cleared anyway.
     */
    fun deleteRecording() {
        // 确保停止所有录制活动
        timerJob?.cancel()
        releaseMediaRecorder()
        abandonAudioFocus() // 确保焦点已放弃

        audioFile?.let { file ->
            if (file.exists()) {
                val deleted = file.delete()
                if (deleted) {
                    println("录音文件已删除: ${file.absolutePath}")
                } else {
                    println("删除录音文件失败: ${file.absolutePath}")
                }
            }
            audioFile = null
            _audioFilePath.value = null // 清理路径状态
        }
        _recordingState.value = RecordingState.IDLE
        _remainingTimeSec.value = MAX_DURATION_SEC
        _elapsedTimeSec.value = 0L
        timeAtPause = 0L
        wasRecordingBeforeLoss = false // 删除录音，清除标记
        println("录音已删除。准备好进行新的录音。")
    }

    // deleteRecording 的别名
    fun reset() {
        deleteRecording()
    }

    private fun startTimer() {
        timerJob?.cancel() // 确保之前的计时器已取消
        // The loop runs only while RECORDING, so a pause or stop also ends it at its next check.
        timerJob = viewModelScope.launch {
            while (_recordingState.value == RecordingState.RECORDING) {
                // The total is recomputed from the clock on each tick rather than incremented, so
                // late ticks do not add up to drift.
                val currentRecordedDuration = timeAtPause + (SystemClock.elapsedRealtime() - recordingStartTime)
                _elapsedTimeSec.value = currentRecordedDuration / 1000

                val remaining = MAX_DURATION_SEC - _elapsedTimeSec.value
                _remainingTimeSec.value = remaining

                // At the cap stopRecording runs inside this job and cancels it, and the break ends
                // the loop.
                if (_remainingTimeSec.value <= 0) {
                    _elapsedTimeSec.value = MAX_DURATION_SEC // 确保最终时长正确
                    println("因达到时间上限，录音自动停止。")
                    stopRecording()
                    break
                }
                // Calculate delay for the next second tick to avoid drift
                val delayMillis = 1000 - (currentRecordedDuration % 1000)
                // Example: at 2350 ms the display shows 2 s and 3598 s remaining, and the wait is
                // 650 ms, so the next tick lands at 3000 ms. The wait is always between 1 and 1000
                // ms.
                delay(delayMillis)
            }
        }
    }

    /**
     * A reset() failure is only logged. release() and the nulling still run, so the next
     * startRecording builds a new recorder.
     */
    private fun releaseMediaRecorder() {
        mediaRecorder?.apply {
            try {
                // reset() 可能不是必须的，除非你想重用 MediaRecorder 对象
                // 但在 release() 之前调用它是安全的
                reset() // You can reuse the object by going back to setAudioSource() step
            } catch (e: IllegalStateException) {
                 println("MediaRecorder reset() 时出错: ${e.message}")
            }
            release()   // Now the object cannot be reused
        }
        mediaRecorder = null
        println("MediaRecorder 已释放。")
    }

    /**
     * Frees the timer, the recorder and the focus request; the state flows keep their last values.
     */
    override fun onCleared() {
        super.onCleared()
        timerJob?.cancel()
        releaseMediaRecorder()
        abandonAudioFocus()
        println("RecordingViewModel 已清理。")
    }
}

// 工具函数：格式化秒数为 mm:ss（小时计入分钟）
fun formatTimeSeconds(totalSeconds: Long): String {
    // Whole hours count as minutes: 3725 s gives "62:05", and the 60-minute cap gives "60:00".
    return String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60)
}
