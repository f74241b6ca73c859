/*
 * Receives WeChat SDK callbacks in an activity and forwards login (SendAuth) results to the
 * webview controller. `onCreate` and `onNewIntent` hand the incoming intent to
 * `WxSdkManager.wxApi`, which calls back into `onReq` or `onResp` here. `onResp` packs the auth
 * fields into a map, sends it asynchronously, then closes the activity.
 */
package com.dorribex.flutter_app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.dorribex.core.sdk.WxSdkManager
import com.dorribex.core.webview.DorribexWebviewController
import com.dorribex.core.webview.wxAuthResp
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WXEntryActivity : Activity(),IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // `handleIntent` parses the intent and calls this activity's `onReq` or `onResp`; if
        // `wxApi` is null, nothing is dispatched.
        WxSdkManager.wxApi?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later `intent` reads see the newest one rather than the
        // launch intent.
        setIntent(intent)
        WxSdkManager.wxApi?.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {

    }

    override fun onResp(resp: BaseResp?) {

        // Only auth responses are forwarded; any other response type is ignored but still closes
        // the activity below.
        if (resp is SendAuth.Resp) {
            val auth: SendAuth.Resp = resp
            val body: Map<String, String> = mapOf(
                "code" to auth.code, "state" to auth.state,
                "lang" to auth.lang, "country" to auth.country,
            )

            // The coroutine is not tied to this activity, so the forward can keep running after
            // `finish()`.
            GlobalScope.launch {
                DorribexWebviewController.wxAuthResp(body)
            }
        }

        finish()
    }
}
