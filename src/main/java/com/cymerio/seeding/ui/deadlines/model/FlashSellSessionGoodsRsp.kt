/*
 * One page of session goods; isFirst is a var so PanicBuyViewModel can mark refresh results.
 */
package com.cymerio.seeding.ui.deadlines.model

import androidx.annotation.Keep

@Keep
data class FlashSellSessionGoodsRsp(
    val FlashSaleList: List<FlashSaleInfo>,
    val ttl_unix: Long,
    var isFirst: Boolean
)
