/*
 * Starts an Alipay payment from a web message: the string params go to PayTask.payV2 on the IO
 * dispatcher, with the activity found from the stored context.
 */
package unnamed

import android.content.Context
import com.alipay.sdk.app.PayTask
import com.dorribex.extensions.findActivity
import com.dorribex.models.JsonData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AlipayOrderHandler(var context: Context) : WebMessageHandler() {
    override suspend fun handle(params: JsonData): Boolean {
        val payParams = params as? JsonData.JsonString ?: throw IllegalArgumentException("Invalid params")
        val activity = context.findActivity()
        // PayTask blocks, so run it off the main thread
        withContext(Dispatchers.IO) {
            val alipay = PayTask(activity)
            alipay.payV2(payParams.value, true)
        }
        // Returns true whatever payV2 returned, because its result is not read.
        return true
    }

}
