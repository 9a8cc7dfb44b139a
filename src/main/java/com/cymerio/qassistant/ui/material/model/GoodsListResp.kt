package com.cymerio.qassistant.ui.material.model

import androidx.annotation.Keep

/**
 * spu商品数据
 */
@Keep
data class GoodsListResp(
    val spuinfolist: List<GoodsSumInfo>
)
