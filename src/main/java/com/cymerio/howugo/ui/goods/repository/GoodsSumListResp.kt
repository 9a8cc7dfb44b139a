/*
 * Response wrapper holding a list of GoodsSumInfoResp items.
 */
package com.cymerio.howugo.ui.goods.repository

import androidx.annotation.Keep

@Keep
data class GoodsSumListResp(
    val spuinfolist: List<GoodsSumInfoResp>
)
