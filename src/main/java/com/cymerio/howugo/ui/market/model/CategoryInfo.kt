/*
 * Holds a category's id, name, imgurl and parent id, with CATEGORY_ID_RECOMMEND fixed at 2.
 */
package com.cymerio.howugo.ui.market.model

import androidx.annotation.Keep

@Keep
data class CategoryInfo(
    val id: Int,
    val name: String,
    val imgurl: String,
    val upid: Int//父类别id
) {
    companion object {
        const val CATEGORY_ID_RECOMMEND = 2
    }
}
