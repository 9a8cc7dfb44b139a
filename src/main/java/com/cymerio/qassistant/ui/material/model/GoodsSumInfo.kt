/*
 * Goods summary: SpuInfo plus prices, sales, stock and award.
 */
package com.cymerio.qassistant.ui.material.model

import androidx.annotation.Keep

/**
 * 商品概要信息
 */
@Keep
data class GoodsSumInfo(
    val spuinfo: SpuInfo,
    val lowprice: Int,
    val highprice: Int,
    val sales: Int,
    val stock: Int,
    val award: Int
) {
    /**
     * Key for MaterialViewModel's summary lookup map.
     */
    val spuId: Int
        get() = spuinfo.spuid
}
