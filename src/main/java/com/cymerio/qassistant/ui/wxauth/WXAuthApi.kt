/*
 * Wraps the WeChat Open SDK to send a bitmap to a WeChat chat. register creates and registers the
 * API client, and shareImage builds an image message with a PNG thumbnail and sends it. Sending is
 * skipped while the client is null, that is before register or after unregister.
 */
package com.cymerio.qassistant.ui.wxauth

import android.graphics.Bitmap

import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import com.cymerio.qassistant.R
import com.cymerio.widget.toast.ToastUtil
import com.cymerio.wx.WxPlatformApp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.ByteArrayOutputStream

class WXAuthApi {
    private var wxApi: IWXAPI? = null
    /**
     * WXSceneSession sends to a chat rather than to moments or favourites.
     */
    private var scene = SendMessageToWX.Req.WXSceneSession
    private val thumbSize = 150


    fun register() {
        // The third argument turns on the SDK's signature check.
        wxApi = WXAPIFactory.createWXAPI(RuntimeInfo.appContext, WxPlatformApp.appId, true)
        wxApi?.registerApp(WxPlatformApp.appId)
    }

    fun unregister() {
        wxApi?.unregisterApp()
        wxApi = null
        KLog.debug("WXAuthApi", "unregister ")
    }

    fun shareImage(bitmap: Bitmap?) {
        if (bitmap == null) {
            ToastUtil.show(R.string.toast_login_qr_not_ready)
            return
        }

        val imgObj = WXImageObject(bitmap)
        val msg = WXMediaMessage()
        msg.mediaObject = imgObj

        // The thumbnail is a 150x150 scaled copy. The source bitmap stays owned by the caller, so
        // the caller's qrBitmap can still be drawn or shared again.
        val thumbBmp = Bitmap.createScaledBitmap(bitmap, thumbSize, thumbSize, true)
        // createScaledBitmap can return the source itself when it is already 150x150, so the
        // identity check keeps that case from being recycled.
        msg.thumbData = compressToPngBytes(thumbBmp, thumbBmp !== bitmap)

        val req = SendMessageToWX.Req()
        req.transaction = buildTransactionId("img")
        req.message = msg
        req.scene = scene
        wxApi?.sendReq(req)
    }

    private fun buildTransactionId(type: String?): String? {
        // A null type yields only the millisecond count; "img" yields img followed by the current
        // millisecond count.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()

    }

    fun compressToPngBytes(bmp: Bitmap, recycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        // Android ignores the quality value for PNG. The bytes are already in the stream before
        // recycling, so recycling does not affect the result.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (recycle) {
            bmp.recycle()
        }
        val result = output.toByteArray()
        // A failed close is only logged; result was copied out first and is still returned.
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

}
