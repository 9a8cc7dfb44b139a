/*
 * Handles the share/shareGoods bridge call: parses the JSON message and shows a ShareGoodsDialog
 * for the goods id on the host activity, answering with an empty data response or an error
 * response.
 */
package com.cymerio.howugo.share

import androidx.appcompat.app.AppCompatActivity
import com.cymerio.framework.lang.empty
import com.cymerio.jsbridge.api.JsMethod
import com.cymerio.jsbridge.api.JsResponse
import org.json.JSONObject

class ShareGoods : JsMethod() {

    override fun invoke(messageJson: String?, funId: String?): JsResponse {
        if (context !is AppCompatActivity) {
            return JsResponse.error(message = "app activity must be AppCompatActivity json:$messageJson")
        }
        messageJson ?: return JsResponse.error(message = "messageJson null")
        try {
            val json = JSONObject(messageJson)
            val spuId = json.optInt("spuid")
            // The lucky-bag id is read from either key, and the second key is read only when the
            // first is missing or empty.
            val luckId = json.optString("luckyBagId").ifEmpty { json.optString("luckyBgId") }
            ShareGoodsDialog.newInstanceForGoods(spuId, false, luckId).showDialog((context as AppCompatActivity).supportFragmentManager)
        }catch (e:Exception){
            return JsResponse.error(message = "messageJson invalid json")
        }
        return JsResponse.ofData(String.empty)
    }

    override val moduleName: String get() = "share"

    override val methodName: String get() = "shareGoods"
}
