/*
 * Shares mini program cards, web pages and images to WeChat, and turns WeChat's later reply into
 * an RxJava Single. Each share tags its request with a fresh UUID transaction, parks its emitter
 * in a map under that key, and sends the request. A WxShareEvent posted on EventBus with the same
 * transaction later succeeds that emitter and removes it. register must run before sharing,
 * because it creates the IWXAPI and subscribes to EventBus. unregister undoes both and nulls the
 * API, after which every send fails at once.
 */
package com.cymerio.share

import android.graphics.Bitmap
import com.cymerio.framework.commonutil.util.getByteArray
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog
import com.cymerio.wx.WxPlatformApp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.util.UUID
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WxShareApi {

    /**
     * Pending shares are keyed by transaction. The map is concurrent because the EventBus callback
     * runs on a background thread, while sends run on whichever thread subscribes.
     */
    private val emitters: MutableMap<String, SingleEmitter<WxShareEvent>> = java.util.concurrent.ConcurrentHashMap()
    private var wxApi: IWXAPI? = null

    /**
     * An event whose transaction has no emitter, such as one already failed in send, only triggers
     * a harmless remove.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onGotWxResp(event: WxShareEvent) {
        emitters[event.transaction]?.let {
            it.onSuccess(event)
        }
        emitters.remove(event.transaction)
    }

    fun register() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(RuntimeInfo.appContext, WxPlatformApp.appId, true)
        wxApi?.registerApp(WxPlatformApp.appId)
        EventBus.getDefault().register(this)
        KLog.debug("WxAuthApi", "register ")
    }

    fun unregister() {
        EventBus.getDefault().unregister(this)
        wxApi?.unregisterApp()
        wxApi = null
        KLog.debug("WxAuthApi", "unregister ")
    }

    fun shareMiniProgram(
        miniProgramObj: WXMiniProgramObject,
        title: String = String.empty,
        description: String = String.empty,
        bitmap: Bitmap
    ): Single<WxShareEvent> {
        // Nothing is built or sent until the Single is subscribed, and each subscription sends a
        // new request with its own transaction.
        return Single.create<WxShareEvent> {
            val msg = WXMediaMessage(miniProgramObj)
            msg.title = title
            msg.description = description
            // The thumbnail is compressed to JPEG within compressToJpeg's default limit of 128 *
            // 1024 = 131072 bytes.
            msg.thumbData = bitmap.compressToJpeg()
            val req = SendMessageToWX.Req().apply {
                transaction = newTransaction()
                message = msg
                // This goes to a chat session, while shareImage targets the timeline scene.
                scene = SendMessageToWX.Req.WXSceneSession
            }
            send(req, it)
        }
    }

    /**
     * Waits for WeChat's answer to the request; a null wxApi or a request WeChat did not take
     * (not installed, for one) fails the Single at once.
     */
    private fun send(req: SendMessageToWX.Req, emitter: SingleEmitter<WxShareEvent>) {
        // The emitter is stored before sendReq so that a reply arriving quickly already finds it.
        emitters[req.transaction] = emitter
        if (wxApi?.sendReq(req) != true) {
            emitters.remove(req.transaction)
            emitter.onError(RuntimeException("分享失败"))
        }
    }

    private fun newTransaction() = UUID.randomUUID().toString()

    private fun Bitmap.compressToJpeg(limit: Long = 128 * 1024): ByteArray {
        return getByteArray(
            maxSizeByte = limit,
            format = Bitmap.CompressFormat.JPEG
        )
    }

    fun shareWebpage(url: String, title: String, description: String, bitmap: Bitmap): Single<WxShareEvent> {
        return Single.create<WxShareEvent> {
            val webpageObj = WXWebpageObject().apply {
                webpageUrl = url
            }
            val msg = WXMediaMessage(webpageObj)
            msg.title = title
            msg.description = description
            // Unlike shareMiniProgram, this thumbnail goes through the SDK's setThumbImage rather
            // than compressToJpeg.
            msg.setThumbImage(bitmap)
            val req = SendMessageToWX.Req().apply {
                transaction = newTransaction()
                message = msg
                scene = SendMessageToWX.Req.WXSceneSession
            }
            send(req, it)
        }
    }

    fun shareImage(imagePath: String): Single<WxShareEvent> {
        return Single.create<WxShareEvent> {
            val imgObj = WXImageObject().apply {
                setImagePath(imagePath)
            }
            val msg = WXMediaMessage(imgObj)
            msg.title = String.empty
            msg.description = String.empty
            val req = SendMessageToWX.Req().apply {
                transaction = newTransaction()
                message = msg
                scene = SendMessageToWX.Req.WXSceneTimeline
            }
            send(req, it)
        }
    }

}
