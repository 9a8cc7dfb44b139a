/*
 * Copies BlankActivity's launch extras into its fields: maxNum keeps its current value when the
 * extra is absent, while token becomes null.
 */
package com.cymerio.seeding.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `BlankActivity$$ARouter$$Autowired` : ISyringe {
  lateinit var serializationService: SerializationService

  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute: BlankActivity = target as BlankActivity
    substitute.maxNum = substitute.intent.getIntExtra("maxNum", substitute.maxNum)
    substitute.token = substitute.intent.getStringExtra("token")

  }
}
