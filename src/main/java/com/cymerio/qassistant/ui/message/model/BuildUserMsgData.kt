/*
 * Flattens raw message bodies into display rows: type 0 gives one text row, type 1 gives one share
 * row when its JSON content parses, and types 2 to 4 give one row per entry in the parsed skulist,
 * while any other type adds nothing.
 */
package com.cymerio.qassistant.ui.message.model

import com.google.gson.Gson

fun toUserMsgList(msgBodyList: List<MsgBody>): List<UserMsgAllBody> {
    val msgList: MutableList<UserMsgAllBody> = mutableListOf<UserMsgAllBody>()
    for (msgBody: MsgBody in msgBodyList) {
        when (msgBody.type) {
            0 -> msgList.add(UserMsgAllBody().buildTextMsg(msgBody)) //普通消息
            1 -> {
                //分享消息
                parseShareMsg(msgBody)?.let {
                    msgList.add(UserMsgAllBody().buildShareMsg(msgBody, it))
                }
            }
            //订单相关消息
            in 2..4 -> {
                val orderMsgList: OrderMsgList? = parseOrderMsg(msgBody)
                orderMsgList?.skulist?.let {
                    // An order whose skulist is null or empty adds no rows, while one with three
                    // entries adds three rows sharing the same id and time.
                    if (it.isNotEmpty()) for (orderMsgContent: OrderMsgContent in it) {
                        msgList.add(UserMsgAllBody().buildOrderMsg(msgBody, orderMsgContent))
                    }
                }
            }
        }
    }
    return msgList
}


fun parseOrderMsg(msgBody: MsgBody): OrderMsgList? {
    // Bodies of other types return null without parsing, so callers may pass any body.
    return when (msgBody.type) {
        in 2..4 -> Gson().fromJson(msgBody.content, OrderMsgList::class.java)
        else -> null
    }
}

fun parseShareMsg(msgBody: MsgBody): ShareMsgContent? {
    return when (msgBody.type) {
        1 -> Gson().fromJson(msgBody.content, ShareMsgContent::class.java)
        else -> null
    }
}
