/*
 * Copies this activity's intent extras into its routed fields when ARouter injection runs, after
 * first fetching the serialization service.
 */
package com.cymerio.seeding.ui.sendassitant

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `CreateArticleActivity$$ARouter$$Autowired` : ISyringe {
    @JvmField
    var serializationService: SerializationService? = null
    override fun inject(`object`: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Any other target type fails this cast with a ClassCastException.
        val target = `object` as CreateArticleActivity
        target.sourceFrom = target.intent.getStringExtra("from")
        // The field's current value is the default, so a missing extra keeps it.
        target.bindSpuId = target.intent.getIntExtra("bind_spu_id", target.bindSpuId)
        target.goodsKeyword = target.intent.getStringExtra("goods_keyword")
    }
}
