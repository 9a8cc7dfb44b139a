/*
 * Copies navigation extras from the launching intent into a PicturePreviewActivity's autowired
 * fields when ARouter injects it. Where an extra is absent, position, isEditable and feature keep
 * their current values as the default.
 */
package com.cymerio.seeding.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.seeding.PlantGoods
import com.cymerio.component.seeding.SeedingGoods

class `PicturePreviewActivity$$ARouter$$Autowired` : ISyringe {
    var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        var substitute: PicturePreviewActivity = target as PicturePreviewActivity
        // A missing "list" extra leaves dataList unchanged, whereas localList and article below
        // are overwritten with null when their extras are absent.
        substitute.dataList = (substitute.intent.getSerializableExtra("list") as java.util.ArrayList<PlantGoods>?) ?: substitute.dataList
        substitute.localList = substitute.intent.getSerializableExtra("localList") as java.util.ArrayList<SeedingGoods>?
        substitute.position = substitute.intent.getIntExtra("position", substitute.position)
        substitute.isEditable = substitute.intent.getBooleanExtra("editable", substitute.isEditable)
        substitute.feature = substitute.intent.getIntExtra("feature", substitute.feature)
        substitute.article = substitute.intent.getParcelableExtra("article")
    }
}
