package com.dorribex.core.sdk.push

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.sdk.android.push.popup.OnPushParseFailedListener
import com.alibaba.sdk.android.push.popup.PopupNotifyClick
import com.alibaba.sdk.android.push.popup.PopupNotifyClickListener
import com.dorribex.core.eventbus.EventBus
import com.dorribex.flutter_app.MainActivity
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * PopupNotifyClick parses the launching intent. It then calls onSysNoticeOpened, onNotPushData or
 * onParseFailed.
 */
class ThirdPushReceiveActivity : AppCompatActivity(),
    PopupNotifyClickListener,
    OnPushParseFailedListener,
    KoinComponent {
    private val eventBus: EventBus by inject()
    /**
     * This is created with the activity as listener, but it is used only from onCreate on.
     */
    private val mPopupNotifyClick = PopupNotifyClick(
        this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * Step 1 初始化接口
         * */
        //初始化sdk，必须加
        mPopupNotifyClick.onCreate(this, intent)
    }

    /**
     * When this activity is reused, a later click arrives here rather than in onCreate. Without
     * this forwarding, that click would go unreported.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        /**
         * Step 2 调用PopupNotifyClick的onNewIntent方法
         */
        mPopupNotifyClick.onNewIntent(intent)
    }

    override fun onSysNoticeOpened(title: String?, content: String?, extraMap: Map<String?, String?>?) {
        Timber.d("title:$title\ncontent:$content\nextraMap:$extraMap")
        // Publish the notification-opened event on the IO dispatcher
        kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            // Besides the raw extraMap it publishes its jumpUrl, which MainActivity navigates to.
            val msg = mapOf(
                "title" to title,
                "summary" to content,
                "extraMap" to extraMap,
                "jumpUrl" to extraMap?.get("jumpUrl")
            )
            // Publish so clients receive and can act on it; the bus keeps it for a MainActivity
            // that this push starts.
            eventBus.publish("push_opened", msg, cache = true)
        }
        // The app (started or brought to the front) opens the page; this empty window closes.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onNotPushData(intent: Intent?) {
        Log.d("ThirdPushMsg", "onNotPushData")
    }

    override fun onParseFailed(intent: Intent?) {
        Log.d("ThirdPushMsg", "onParseFailed")
    }
}
