/*
 * Article payload of picture goods, a description and topics. toJson serializes the whole object
 * through GsonUtils, and CreateArticleData stores the result in zcContent.
 */
package com.cymerio.seeding.ui.sendassitant.repository

import androidx.annotation.Keep
import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.lang.empty

@Keep
data class PlantArticleReq(
    val content: PictureGoodsList,
    val desc: String,
    val topics: String = String.empty()

) {
    fun toJson() = GsonUtils.toJson(this)
}
