/*
 * Keeps one HTML string in a process-wide object, where each set replaces it and clearing restores
 * the initial value.
 */
package com.dorribex.flutter_app.ui.viewmodels

/**
 * 内存单例，用于传递截图HTML内容。
 */
object ScreenshotDataHolder {
    private var htmlContent: String = ""

    fun setHtmlContent(html: String) {
        htmlContent = html
    }

    fun getHtmlContent(): String {
        return htmlContent
    }

    /**
     * 清除HTML内容。
     */
    fun clearHtmlContent() {
        htmlContent = ""
    }
}
