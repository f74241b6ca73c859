package com.dorribex.models

/**
 * 定义分享的类型
 */
enum class ShareContentType {
    TEXT,       // 纯文本
    WEB_PAGE,  // 网页链接
    IMG,
    VIDEO,      // 视频文件
    FILE,       // 其他文件类型
    UNKNOWN      // 未知类型
}
