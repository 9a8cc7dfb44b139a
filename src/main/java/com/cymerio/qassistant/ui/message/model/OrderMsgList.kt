package com.cymerio.qassistant.ui.message.model

import androidx.annotation.Keep

/** The goods of an order message; prices in fen. */
@Keep
data class OrderMsgList(val skulist: List<OrderMsgContent>)

/**
 * price is in fen, so 1999 is 19.99 yuan.
 */
@Keep
data class OrderMsgContent(
    val skuid: Int,
    val spuid: Int,
    val spuname: String?,
    val imgurl: String?,
    val attr: String?,
    val price: Int,
    val stock: Int
)
