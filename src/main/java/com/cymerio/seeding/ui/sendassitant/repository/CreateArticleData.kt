/*
 * Request body for creating an article. The create factory fills the flat fields directly but
 * turns two inputs into JSON text: the pictures and description become a PlantArticleReq JSON
 * string in zcContent, and the label object becomes a Gson string in toLabel.
 */
package com.cymerio.seeding.ui.sendassitant.repository

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.cymerio.framework.json.GsonUtils
import com.cymerio.seeding.ui.moments.repository.MomentsToLabel
import com.cymerio.seeding.ui.sendassitant.model.PictureData

@Keep
data class CreateArticleData(
    val zcContent: String,
    @SerializedName("sendtime")
    val sendTime: String,
    val toUser: String,
    val toUserTitle: String,
    val id: String,
    val toLabel: String
) {

    companion object {
        /**
         * wxId is stored as id, and toUsers as toUser. topics is left at PlantArticleReq's
         * default, so callers cannot set it here.
         */
        fun create(
            wxId: String,
            pictureData: List<PictureData>,
            desc: String,
            sendTime: String,
            toUsers: String,
            toUserTitle: String,
            toLabel: MomentsToLabel,
        ) =
            CreateArticleData(
                id = wxId,
                sendTime = sendTime,
                toUser = toUsers,
                toUserTitle = toUserTitle,
                zcContent = PlantArticleReq(
                    PictureGoodsList(pictureData),
                    desc
                ).toJson(),
                toLabel = GsonUtils.toJson(toLabel)
            )

    }
}
