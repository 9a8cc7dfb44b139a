/*
 * Turns one moment record from the server into a MomentsDetails for display. The goods field
 * arrives as a JSON string and is parsed here. The author is matched against a list the caller
 * supplies.
 */
package com.cymerio.seeding.ui.moments.repository

import androidx.annotation.Keep
import com.cymerio.framework.json.GsonUtils
import com.cymerio.seeding.ui.moments.model.Author
import com.cymerio.seeding.ui.moments.model.MomentsDetails
import com.cymerio.seeding.ui.moments.model.PictureGoodsArray
import com.cymerio.seeding.ui.sendassitant.model.PictureData

@Keep
data class MomentsContent(
    val id :String,
    val zcId :String,
    val author :String,
    val desc :String,
    val goods :String,
    val fromuser :String,
    val touserTitle :String,
    val createTime :String,
    val confirm :Int,
    val status :Int) {
    fun getMomentsDetails(sendTime : String, authorList : List<Author>, total :Int ) :MomentsDetails {
        // A blank goods string skips parsing and gives an empty list. A parsed array whose goods
        // is null also yields an empty list.
        val goodsList = if (goods.isNotBlank()) {
            GsonUtils.fromJson(goods, PictureGoodsArray::class.java).goods ?: emptyList()
        } else emptyList<PictureData>()
        // The author is the first entry whose uid equals author, or null if none matches. The last
        // argument is true only when total is exactly 1, so 0 or 2 give false.
        return MomentsDetails(id, zcId, desc, goodsList, authorList.find { it.uid == author }, touserTitle, createTime, confirm, status, sendTime, total == 1)
    }
}
