/*
 * Copies the "goods_id" string extra of the launching intent into ShareFriendActivity.mGoodsId.
 * When the extra is absent, the field keeps its current value.
 */
package com.cymerio.seeding.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Fills the @Autowired fields of ShareFriendActivity from its launch intent.
class `ShareFriendActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
       serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast fails for any target that is not a ShareFriendActivity.
        val substitute = target as ShareFriendActivity
        substitute.mGoodsId = substitute.intent.getStringExtra("goods_id") ?: substitute.mGoodsId
    }
}
