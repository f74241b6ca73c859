// Stand-in for Aliyun EMAS APM (a monitoring service that can't be had here): it keeps whether it
// was pre-initialised and started, and the user it reports for.
package com.aliyun.emas.apm

import android.app.Application

object Apm {
    var application: Application? = null
        private set
    var started = false
        private set
    var userId: String? = null
        private set
    var userNick: String? = null
        private set

    @JvmStatic
    fun preStart(application: Application) {
        this.application = application
    }

    @JvmStatic
    fun start() {
        started = application != null
    }

    @JvmStatic
    fun setUserId(userId: String?) {
        this.userId = userId
    }

    @JvmStatic
    fun setUserNick(nick: String?) {
        userNick = nick
    }
}
