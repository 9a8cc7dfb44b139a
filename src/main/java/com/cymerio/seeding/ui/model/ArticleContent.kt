/*
 * Holds the goods parsed from an article's JSON content, read from the "goods" key, or an empty
 * list.
 */
package com.cymerio.seeding.ui.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.cymerio.component.seeding.PlantGoods

@Keep
data class ArticleContent(
    @SerializedName("goods")
    var goodsList: List<PlantGoods> = emptyList()
)
