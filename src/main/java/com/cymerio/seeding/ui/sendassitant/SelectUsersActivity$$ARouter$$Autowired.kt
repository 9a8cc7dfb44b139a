/*
 * Copies the route extras of the launching Intent into SelectUsersActivity's @Autowired fields
 * when ARouter inject runs. The "users" and "spuIds" lists become null if their extras are absent.
 */
package com.cymerio.seeding.ui.sendassitant

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.seeding.ui.sendassitant.model.TagUsers

class `SelectUsersActivity$$ARouter$$Autowired` : ISyringe {
	@JvmField
	var serializationService: SerializationService? = null
	override fun inject(`object`: Any?) {
		serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
		val target = `object` as SelectUsersActivity
		target.initUsers = target.intent.getSerializableExtra("users") as ArrayList<TagUsers>?
		target.spuIds = target.intent.getSerializableExtra("spuIds") as ArrayList<Int>?
		target.sendTime = target.intent.getLongExtra("sendTime", target.sendTime!!)
		target.removable = target.intent.getBooleanExtra("removable", target.removable!!)
	}
}
