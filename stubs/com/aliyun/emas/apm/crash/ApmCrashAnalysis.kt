// Stand-in for Aliyun EMAS APM crash analysis (a monitoring service that can't be had here): the
// recorded exceptions are logged and kept.
package com.aliyun.emas.apm.crash

import android.util.Log

class ApmCrashAnalysis private constructor() {
    val recorded = mutableListOf<Throwable>()

    fun recordException(throwable: Throwable) {
        recorded += throwable
        Log.e("ApmCrashAnalysis", "recorded", throwable)
    }

    companion object {
        private val instance = ApmCrashAnalysis()

        @JvmStatic
        fun getInstance() = instance
    }
}
