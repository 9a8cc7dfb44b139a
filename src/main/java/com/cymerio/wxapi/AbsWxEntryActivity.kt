/*
 * The activity that receives WeChat's answers. onCreate and onNewIntent each pass the incoming
 * intent to the WeChat SDK with this activity as handler, then finish at once. In onResp, an
 * authorization answer posts GetWxCodeEvent only on success and then gives the subclass the code
 * or null. A share answer always posts WxShareEvent and gives the subclass the error code.
 */
package com.cymerio.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.cymerio.component.wx.GetWxCodeEvent
import com.cymerio.share.WxShareEvent
import com.cymerio.wx.WxPlatformApp
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.packages.getMetaData
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * The activity WeChat starts with its answer: hands the intent to the SDK, posts the result
 * (authorization code or share outcome) on the EventBus, and closes.
 */
abstract class AbsWxEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var wxApi: IWXAPI

    abstract fun onGetWxAuthResult(code: String?)

    abstract fun onGetWxShareResult(result: Int?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The app id set on WxPlatformApp is used first. The WX_APP_ID meta-data is read only when
        // that id is empty.
        val appId = WxPlatformApp.appId.ifEmpty { RuntimeInfo.getAppContext().getMetaData("WX_APP_ID") }
        wxApi = WXAPIFactory.createWXAPI(this, appId, false)
        wxApi.handleIntent(intent, this)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent pointing at the latest answer.
        setIntent(intent)
        wxApi.handleIntent(intent, this)
        finish()
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        if (resp == null) return
        when (resp.type) {
            ConstantsAPI.COMMAND_SENDAUTH -> {
                // The cast to SendAuth.Resp happens only on ERR_OK; any other error code gives a
                // null code. Response types other than the two handled here are ignored.
                val code = if (resp.errCode == BaseResp.ErrCode.ERR_OK) (resp as SendAuth.Resp).code else null
                if (code != null) EventBus.getDefault().post(GetWxCodeEvent(code))
                onGetWxAuthResult(code)
            }
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
                // A missing transaction is posted as an empty string.
                EventBus.getDefault().post(WxShareEvent(resp.transaction ?: "", resp.errCode, resp.errStr))
                onGetWxShareResult(resp.errCode)
            }
        }
    }
}
