/*
 * Copies the dialog's argument Bundle into its annotated fields. A missing key takes the Bundle
 * default: null for imagePath, 0 for count and spuId, and false for isVideo. A null arguments
 * Bundle throws at the !! operator.
 */
package com.cymerio.seeding.ui.dialog

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `ShareMaterialDialogFragment$$ARouter$$Autowired` : ISyringe {
    var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as ShareMaterialDialogFragment
        substitute.imagePath = substitute.arguments!!.getString("imagePath")
        substitute.imageCount = substitute.arguments!!.getInt("count")
        substitute.spuId = substitute.arguments!!.getInt("spuId")
        substitute.isVideo = substitute.arguments!!.getBoolean("isVideo")
    }
}
