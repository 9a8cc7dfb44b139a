/*
 * Copies the four launch arguments of a PicMenuDialogFragment into its @Autowired fields when
 * ARouter injects it; arguments must be set, or the !! calls throw.
 */
package com.cymerio.seeding.ui.dialog

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `PicMenuDialogFragment$$ARouter$$Autowired` : ISyringe {

    var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as com.cymerio.seeding.ui.dialog.PicMenuDialogFragment
        substitute.spuIds = substitute.arguments!!.getString("spuIds")
        substitute.articleId = substitute.arguments!!.getString("articleId")
        substitute.isBigQrcode = substitute.arguments!!.getBoolean("isBigQrcode")
        // The list was stored with putStringArrayList, and reading it back with getSerializable
        // works because ArrayList is Serializable.
        substitute.imageUrls = substitute.arguments!!.getSerializable("goodsImgUrls") as java.util.ArrayList<String>?
    }
}
