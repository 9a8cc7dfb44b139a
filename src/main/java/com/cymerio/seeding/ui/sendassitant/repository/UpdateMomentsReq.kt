/*
 * Moment update request, built from MomentsDetails by packing goods and description as JSON into
 * zcContent.
 */
package com.cymerio.seeding.ui.sendassitant.repository

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.cymerio.seeding.ui.moments.model.MomentsDetails

@Keep
data class UpdateMomentsReq(
    val zcContent: String,
    val id: String,
    val recId: String,
    @SerializedName("sendtime")
    val sendTime: String
) {
    companion object {
        /**
         * wxId becomes id and the moment's id becomes recId; sendTime passes unchanged.
         */
        fun fromMoments(wxId: String, moments: MomentsDetails) = UpdateMomentsReq(
            PlantArticleReq(PictureGoodsList(moments.goodsList), moments.desc).toJson(),
            wxId, moments.id, moments.sendTime
        )
    }
}
