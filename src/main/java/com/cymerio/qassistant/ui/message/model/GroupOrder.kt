/*
 * Order details for one group message; order is null when the snapshot was blank or unparseable.
 */
package com.cymerio.qassistant.ui.message.model

data class GroupOrder(
    val buyId:String,
    val sellerId:String,
    val role:Int,
    val skuNum:Int,
    val buyChannel:Int,
    val mi:Int,
    val award:Int,
    val order:OrderMsgContent?,
    val orderId:String,
    val title:String
) {
}
