/*
 * Handles the share/shareWxMp bridge call from web content. It parses the message JSON, requires
 * showUrl, shareUrl and mpTitle to be non-blank, and opens a ShareHtmlDialog on the host
 * activity's fragment manager. Any failure returns JsResponse.error. Success returns empty data as
 * soon as the dialog is shown, not when sharing finishes.
 */
package com.cymerio.howugo.share

import androidx.appcompat.app.AppCompatActivity
import com.cymerio.framework.lang.empty
import com.cymerio.jsbridge.api.JsMethod
import com.cymerio.jsbridge.api.JsResponse
import org.json.JSONObject

class ShareWxMp : JsMethod() {

    override val moduleName: String get() {
        return "share"
    }

    override val methodName: String get() {
        return "shareWxMp"
    }

    override fun invoke(messageJson: String?, callbackId: String?): JsResponse {
        // The dialog is shown through supportFragmentManager, so a context of any other type is
        // rejected before the JSON is read.
        if (context is AppCompatActivity) {
            messageJson?.also { jsonText ->
                try {
                    val json = JSONObject(jsonText)
                    val showUrl = json.optString("showUrl")
                    val shareUrl = json.optString("shareUrl")
                    // ratio, mpPath and luckyBagId are never checked, so blank values are passed
                    // on to the dialog as they are.
                    val ratio = json.optString("ratio", String.empty())
                    val mpTitle = json.optString("mpTitle")
                    val mpPath = json.optString("mpPath")
                    val luckyBagId = json.optString("luckyBagId")
                    if (showUrl.isBlank()) return JsResponse.error(message = "invalid json，{'showUrl':'http://xxxx','shareUrl':'http://yyy','ratio':'2:3','mpTitle':'xx','mpPath':'/xx/xx'}")
                    if (shareUrl.isBlank()) return JsResponse.error(message = "invalid json，{'showUrl':'http://xxxx','shareUrl':'http://yyy','ratio':'2:3','mpTitle':'xx','mpPath':'/xx/xx'}")
                    if (mpTitle.isBlank()) return JsResponse.error(message = "invalid json，{'showUrl':'http://xxxx','shareUrl':'http://yyy','ratio':'2:3','mpTitle':'xx','mpPath':'/xx/xx'}")
                    // isAutoShare is always false here, so the dialog waits for the user to share.
                    ShareHtmlDialog.createDialog(showUrl, shareUrl, mpTitle, mpPath, ratio, isAutoShare = false, luckyId = luckyBagId).apply {
                        showDialog((this@ShareWxMp.context as AppCompatActivity).supportFragmentManager)
                    }
                } catch (e: Exception) {
                    // This catches malformed JSON and also any exception thrown while the dialog
                    // is created or shown.
                    return JsResponse.error(message = "messageJson invalid json")
                }
            } ?: return JsResponse.error(message = "messageJson null")
        } else {
            return JsResponse.error(message = "app activity must be AppCompatActivity json:$messageJson")
        }
        // Reached only after the dialog has been handed to the fragment manager.
        return JsResponse.ofData(String.empty())
    }
}
