/*
 * Copies the "group_name" and "group_id" intent extras onto a GoldGroupMessageActivity when
 * ARouter injects it. When the id extra is absent, the activity's current groupId is used instead,
 * or 0 if that is null.
 */
package com.cymerio.qassistant.ui.message

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `GoldGroupMessageActivity$$ARouter$$Autowired` : ISyringe {
    @JvmField var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as GoldGroupMessageActivity
        substitute.groupName = substitute.intent.getStringExtra("group_name")
        substitute.groupId = substitute.intent.getLongExtra("group_id", substitute.groupId ?: 0L)
    }
}
