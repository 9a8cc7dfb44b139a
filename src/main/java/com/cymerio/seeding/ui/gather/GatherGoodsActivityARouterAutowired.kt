/*
 * Copies the activity's intent extras into its annotated fields. The target is cast to
 * GatherGoodsActivity, so any other type throws ClassCastException. String extras fall back to the
 * current value through the elvis operator, and int extras fall back through the default argument
 * of getIntExtra.
 */
package com.cymerio.seeding.ui.gather

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `GatherGoodsActivity$$ARouter$$Autowired` : ISyringe {
    var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as GatherGoodsActivity
        // A missing extra keeps the field's current value, for the String and the int extras.
        substitute.couponName = substitute.intent.getStringExtra("couponName") ?: substitute.couponName
        substitute.couponMoney = substitute.intent.getIntExtra("couponMoney", substitute.couponMoney)
        substitute.couponFullMoney = substitute.intent.getIntExtra("couponFullMoney", substitute.couponFullMoney)
        substitute.couponId = substitute.intent.getStringExtra("couponId") ?: substitute.couponId
        // With no activityType extra the field stays 1, so the screen opens in coupon mode.
        substitute.activityType = substitute.intent.getIntExtra("activityType", substitute.activityType)
        substitute.activityId = substitute.intent.getStringExtra("activityId") ?: substitute.activityId
        substitute.activityTitle = substitute.intent.getStringExtra("activityTitle") ?: substitute.activityTitle
    }
}
