// Stand-in for Alipay's PayTask (a payment service that can't be had here): every order answers
// that it was not paid (resultStatus 6001, cancelled by the user).
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity?) {
    fun payV2(orderInfo: String, showPayLoading: Boolean): Map<String, String> = mapOf(
        "resultStatus" to "6001",
        "result" to "",
        "memo" to "not paid",
    )
}
