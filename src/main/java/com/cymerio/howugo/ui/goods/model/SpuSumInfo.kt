/*
 * Summarises one spu with its price range, sales and stock. It exposes the image, name, id and
 * formatted low price taken from the nested SpuInfo.
 */
package com.cymerio.howugo.ui.goods.model

import androidx.annotation.Keep

@Keep
data class SpuSumInfo(
    val spuinfo: SpuInfo,
    val lowprice: Int,
    val highprice: Int,
    val sales: Int,
    val stock: Int
) {

    val imageUrl: String
        get() = spuinfo.goodsImgUrl

    val name: String
        get() = spuinfo.name

    val simplePrice: String
        get() = lowprice.formatPriceWithPrefix()

    val supId: Int
        get() = spuinfo.spuid
}
