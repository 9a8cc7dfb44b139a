/*
 * Response item for one spu with its price range, sales, stock and award. spuId reads the id from
 * the nested SpuInfo.
 */
package com.cymerio.howugo.ui.goods.repository

import androidx.annotation.Keep
import com.cymerio.howugo.ui.goods.model.SpuInfo

@Keep
data class GoodsSumInfoResp(
    val spuinfo: SpuInfo,
    val lowprice: Int,
    val highprice: Int,
    val sales: Int,
    val stock: Int,
    val award: Int
) {
    val spuId: Int
        get() = spuinfo.spuid
}
