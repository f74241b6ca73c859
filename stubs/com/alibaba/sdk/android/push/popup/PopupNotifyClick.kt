// Stand-in for Aliyun push's vendor-channel popup helper (the push service can't be had here).
// It reads the push extras of the intent it is handed (title, summary, extraMap as a JSON object)
// and reports them as the helper would.
package com.alibaba.sdk.android.push.popup

import android.app.Activity
import android.content.Intent
import org.json.JSONObject

interface PopupNotifyClickListener {
    fun onSysNoticeOpened(title: String?, content: String?, extraMap: Map<String?, String?>?)
}

interface OnPushParseFailedListener {
    fun onNotPushData(intent: Intent?)
    fun onParseFailed(intent: Intent?)
}

class PopupNotifyClick(private val listener: PopupNotifyClickListener) {
    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_SUMMARY = "summary"
        const val EXTRA_MAP = "extraMap"
    }

    fun onCreate(activity: Activity, intent: Intent?) = parse(intent)

    fun onNewIntent(intent: Intent?) = parse(intent)

    private fun parse(intent: Intent?) {
        val failed = listener as? OnPushParseFailedListener
        val extras = intent?.extras
        if (extras == null || !extras.containsKey(EXTRA_MAP)) return failed?.onNotPushData(intent) ?: Unit
        val map = runCatching {
            val obj = JSONObject(extras.getString(EXTRA_MAP) ?: "")
            obj.keys().asSequence().associate<String, String?, String?> { it to obj.optString(it) }
        }.getOrElse { return failed?.onParseFailed(intent) ?: Unit }
        listener.onSysNoticeOpened(extras.getString(EXTRA_TITLE), extras.getString(EXTRA_SUMMARY), map)
    }
}
