/*
 * Fills a CreateArticleActivity's routed fields from its launching intent when the router injects
 * it. The target must be that activity, or the cast fails.
 */
package com.cymerio.qassistant.ui.sendassitant

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `CreateArticleActivity$$ARouter$$Autowired` : ISyringe {
    var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as CreateArticleActivity
        substitute.sourceFrom = substitute.intent.getStringExtra("from")
        // The field's current value is the fallback, so a missing extra leaves bindSpuId at 0.
        substitute.bindSpuId =
            substitute.intent.getIntExtra("bind_spu_id", substitute.bindSpuId)
        substitute.goodsKeyword = substitute.intent.getStringExtra("goods_keyword")
    }
}
