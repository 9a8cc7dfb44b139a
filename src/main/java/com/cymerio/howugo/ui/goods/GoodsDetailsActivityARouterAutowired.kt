/*
 * Injects GoodsDetailsActivity's goodsId from the "goodsId" intent extra, keeping the field's
 * current value when the extra is absent; inject also looks up SerializationService and requires
 * the target to be a GoodsDetailsActivity.
 */
package com.cymerio.howugo.ui.goods

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `GoodsDetailsActivity$$ARouter$$Autowired` : ISyringe {
    @JvmField
    var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as GoodsDetailsActivity
        substitute.goodsId = substitute.intent.getIntExtra("goodsId", substitute.goodsId)
    }
}
