/*
 * Holds one process-wide WeChat OpenSDK handle and uses it to share images and web pages into a
 * chat or the timeline. register creates the handle from the application context once and
 * announces the app ID. It also adds a broadcast receiver that announces the ID again whenever
 * WeChat sends its refresh action; unregister removes that receiver and drops the handle. The
 * share methods build a media message with a 120×120 thumbnail and wrap it in a send request
 * tagged with a time-based transaction string. They return silently when register has not run or
 * unregister has cleared the handle.
 */
package com.dorribex.core.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Build

import androidx.core.content.ContextCompat

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import unnamed.BitmapUtils

object WxSdkManager {
    /**
     * Null until register runs and again after unregister; readable from outside, but only this
     * object assigns it.
     */
    var wxApi: IWXAPI? = null
        private set
    private const val WX_APP_ID = "YOUR_WX_APP_ID"
    
    private var wxReceiver: BroadcastReceiver? = null
    private var isReceiverRegistered = false

    fun register(context: Context) {
        // Creating the handle only when it is missing stops repeated register calls from replacing
        // it; the receiver check below is separate, so after unregister the handle is rebuilt even
        // if the receiver was left registered.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context.applicationContext, WX_APP_ID, true)
            wxApi?.registerApp(WX_APP_ID)
        }
        
        if (!isReceiverRegistered) {
            // 微信刷新时重新注册应用
            wxReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    wxApi?.registerApp(WX_APP_ID)
                }
            }
            val filter = IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
            // On API 33 and above the framework call takes the exported flag directly, and on
            // older levels ContextCompat applies it; the receiver has to accept a broadcast sent
            // by another app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(wxReceiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                ContextCompat.registerReceiver(
                    context,
                    wxReceiver,
                    filter,
                    ContextCompat.RECEIVER_EXPORTED
                )
            }
            isReceiverRegistered = true
        }
    }

    /**
     * 反注册微信 SDK 资源
     */
    fun unregister(context: Context? = null) {
        // With a null context the receiver and its flag are left as they were, yet the handle is
        // still cleared, so shares do nothing until register runs again and the receiver is not
        // added a second time.
        if (isReceiverRegistered && context != null) {
            wxReceiver?.let {
                // Unregistering a receiver the system no longer holds throws; the exception is
                // printed and the state is reset anyway.
                try {
                    context.unregisterReceiver(it)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                wxReceiver = null
                isReceiverRegistered = false
            }
        }
        wxApi = null
    }

    fun isInstalled(): Boolean {
        // Comparing to true makes a missing handle count as not installed.
        return wxApi?.isWXAppInstalled == true
    }

    private fun shareImage(image: Bitmap, toScene: Int) {
        val api = wxApi ?: return
        
        val imgObj = WXImageObject(image)
        val msg = WXMediaMessage().apply {
            mediaObject = imgObj
            
            // 缩略图
            val thumbBmp = Bitmap.createScaledBitmap(image, 120, 120, true)
            // The full bitmap goes into the image object, while a copy scaled with filtering to a
            // fixed 120×120, whatever the source size, becomes the thumbnail bytes.
            thumbData = BitmapUtils.bitmapToByteArray(thumbBmp, true)
        }

        val req = SendMessageToWX.Req().apply {
            // The prefix plus the millisecond clock, e.g. img1000 at millisecond 1000, labels the
            // request; two calls in the same millisecond get the same label.
            transaction = "img${System.currentTimeMillis()}"
            message = msg
            scene = toScene
        }
        api.sendReq(req)
    }

    fun shareImageToTimeline(image: Bitmap) {
        shareImage(image, SendMessageToWX.Req.WXSceneTimeline)
    }

    fun shareImageToSession(image: Bitmap) {
        shareImage(image, SendMessageToWX.Req.WXSceneSession)
    }

    fun shareWebPage(
        url: String,
        title: String,
        description: String,
        thumb: Bitmap?,
        targetScene: Int
    ) {
        val api = wxApi ?: return

        val webPage = WXWebpageObject(url)
        val msg = WXMediaMessage(webPage).apply {
            this.title = title
            this.description = description
            // Without a thumb the message is sent with no thumbnail data.
            thumb?.let {
                val thumbBmp = Bitmap.createScaledBitmap(it, 120, 120, true)
                thumbData = BitmapUtils.bitmapToByteArray(thumbBmp, true)
            }
        }

        val req = SendMessageToWX.Req().apply {
            transaction = "webpage${System.currentTimeMillis()}"
            message = msg
            scene = targetScene
        }
        api.sendReq(req)
    }
}
