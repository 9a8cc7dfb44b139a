/*
 * Copies the "group_id" and "group_name" arguments into GoldGroupMembersFragment when
 * ARouter.inject runs on it. The fragment must have an arguments bundle, as newInstance sets, or
 * the !! throws. A missing name becomes empty.
 */
package com.cymerio.qassistant.ui.message.view

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.framework.lang.empty

class `GoldGroupMembersFragment$$ARouter$$Autowired` : ISyringe {
    @JvmField
    var serializationService: SerializationService? = null


    override fun inject(`object`: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val target = `object` as GoldGroupMembersFragment
        target.groupId = target.arguments!!.getLong("group_id")
        target.groupName = target.arguments!!.getString("group_name") ?: String.empty()
    }
}
