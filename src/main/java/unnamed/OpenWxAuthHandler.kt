package unnamed

import android.content.Context
import com.dorribex.core.sdk.WxSdkManager
import com.dorribex.models.JsonData
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Asks WeChat for a login code; the answer comes back through WXEntryActivity, which hands it to
 * the page (wxAuthResp). Returns false when WeChat is not installed.
 */
class OpenWxAuthHandler(var context: Context) : WebMessageHandler() {
    override suspend fun handle(params: JsonData): Any {
        if (!WxSdkManager.isInstalled()) {
            withContext(Dispatchers.Main) { ToastUtils.showToast(context, "未安装微信") }
            return false
        }
        val request = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "dorribex_wx_login"
        }
        return WxSdkManager.wxApi?.sendReq(request) ?: false
    }
}
