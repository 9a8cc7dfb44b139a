/*
 * Injector that fills JsBridgeActivity fields from its launch intent. The activity's mUrl is set
 * from the "url" string extra, which is null when the extra is absent.
 */
package com.cymerio.jsbridge

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `JsBridgeActivity$$ARouter$$Autowired` : ISyringe {
    var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        // Looks up the serialization service first, although this injection only reads a plain
        // string.
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

        val substitute = target as JsBridgeActivity
        substitute.mUrl = substitute.intent.getStringExtra("url")
    }
}
