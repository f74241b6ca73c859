package com.dorribex.core.eventbus

/**
 * 预定义事件类型常量
 * 命名规范：domain.action （使用小写和点分隔）
 */
object EventType {
    // 用户生命周期事件
    const val USER_LOGIN = "user.login"                    // 用户登录成功
    /**
     * Each value is used as a topic string, so changing one breaks any code that publishes or
     * subscribes with the literal text instead of this constant.
     */
    const val USER_LOGOUT = "user.logout"                  // 用户登出
    /**
     * Topics may have more than two segments; the domain part can itself contain dots.
     */
    const val USER_PROFILE_UPDATE = "user.profile.update"  // 用户资料更新

    // 网络状态事件
    const val NETWORK_CONNECTED = "network.connected"      // 网络连接
    const val NETWORK_DISCONNECTED = "network.disconnected" // 网络断开

    // 推送通知事件
    const val NOTIFICATION_RECEIVED = "notification.received" // 收到推送通知
    const val NOTIFICATION_CLICKED = "notification.clicked"   // 点击推送通知

    // 页面事件
    const val PAGE_ENTER = "page.enter"     // 进入页面
    const val PAGE_LEAVE = "page.leave"     // 离开页面

    // App 事件
    const val APP_FOREGROUND = "app.foreground"  // App 进入前台
    const val APP_BACKGROUND = "app.background"  // App 进入后台
    const val APP_TERMINATE = "app.terminate"    // App 终止

    // 数据同步事件
    const val DATA_REFRESH = "data.refresh"    // 刷新数据
    const val DATA_UPDATE = "data.update"      // 数据更新
    const val DATA_DELETE = "data.delete"      // 数据删除

    // 错误事件
    const val ERROR_NETWORK = "error.network"     // 网络错误
    const val ERROR_BUSINESS = "error.business"   // 业务错误
    const val ERROR_SYSTEM = "error.system"       // 系统错误
}
