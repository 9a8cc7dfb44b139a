/*
 * Fills MessageContentActivity.msgInfo during ARouter injection by parsing the "msg_info" intent
 * string into a SumMsgInfo through the SerializationService. The service is looked up on every
 * inject call. If none is registered, msgInfo keeps its current value and an error is logged.
 */
package com.cymerio.qassistant.ui.message

import android.util.Log

import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.qassistant.ui.message.model.SumMsgInfo

class `MessageContentActivity$$ARouter$$Autowired` : ISyringe {
    @JvmField var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as MessageContentActivity
        // The extra is a string, so it can only become an object through a SerializationService.
        if (null != serializationService) {
            substitute.msgInfo = serializationService!!.parseObject(substitute.intent.getStringExtra("msg_info"), object : TypeWrapper<SumMsgInfo?>() {}.type)
        } else {
            Log.e("ARouter::", "You want automatic inject the field 'msgInfo' in class 'MessageContentActivity' , then you should implement 'SerializationService' to support object auto inject!")
        }
    }
}
