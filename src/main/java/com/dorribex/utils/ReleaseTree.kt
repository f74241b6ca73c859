package com.dorribex.utils

import android.util.Log
import com.alibaba.ha.adapter.service.tlog.TLogService
import timber.log.Timber

class ReleaseTree : Timber.Tree() {
    private val MODULE = "Main"
    private val DEFAULT_TAG = "ReleaseTree" // Fallback tag

    private fun createTag(): String {
        // The first stack frame outside Timber and this tree is taken as the caller, e.g.
        // "com.dorribex.ui.HomeFragment$load$1" gives "HomeFragment$load$1".
        return Throwable().stackTrace
            .map(StackTraceElement::getClassName)
            .firstOrNull { !it.startsWith(Timber::class.java.name) && !it.startsWith(ReleaseTree::class.java.name) }
            ?.substringAfterLast('.') ?: DEFAULT_TAG
    }

    /**
     * Overrides the default log method in Timber.Tree.
     * This method is called for every log message.
     *
     * @param priority The log level (Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR).
     * @param tag The explicitly provided tag, if any. Can be null.
     * @param message The log message.
     * @param t The Throwable to log, if any.
     */
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Do not log verbose or debug messages in release builds.
        if (priority == Log.VERBOSE || priority == Log.DEBUG) {
            // Returning before createTag() means dropped messages never pay for the stack walk.
            return
        }
        // Use the provided tag, or create one from the stack trace as a fallback
        val tlogTag = tag ?: createTag()
        // Any other priority, such as Log.ASSERT, matches no branch and is dropped.
        when (priority) {
            Log.INFO -> TLogService.logi(
                MODULE,
                tlogTag,
                message
            )

            Log.WARN -> {
                // When a throwable is present only t is passed; the message text is not logged.
                if (t != null) {
                    // If a throwable is provided, log its stack trace as a warning.
                    TLogService.logw(
                        MODULE,
                        tlogTag,
                        t
                    )
                } else {
                    TLogService.logw(
                        MODULE,
                        tlogTag,
                        message
                    )
                }
            }

            Log.ERROR -> {
                // As with WARN, the message is dropped whenever a throwable is present.
                if (t != null) {
                    // If a throwable is provided, log its stack trace as an error.
                    TLogService.loge(
                        MODULE,
                        tlogTag,
                        t
                    )
                } else {
                    TLogService.loge(
                        MODULE,
                        tlogTag,
                        message
                    )
                }
            }
        }
    }
}
