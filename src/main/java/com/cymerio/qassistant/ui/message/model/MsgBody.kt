package com.cymerio.qassistant.ui.message.model

import androidx.annotation.Keep
import com.cymerio.framework.lang.toLongOrZero

/**
 * One message of a user chat. type: 0 text, 1 shared goods (content = ShareMsgContent JSON),
 * 2 order placed, 3 paid, 4 goods shelved (content = OrderMsgList JSON); createtime in seconds;
 * allycommission in fen.
 */
@Keep
data class MsgBody(
    val id: Int,
    val type: Int,
    val uid: String,
    val nick: String,
    val avatar: String,
    val title: String,
    val createtime: String,
    val content: String,
    val allycommission: Int
) {
    fun getUserMessage(): UserMessage {
        // Shared goods gives at most one item, and none when its JSON does not parse. Order types
        // list every sku, with a missing name or image as an empty string.
        val goods = when (type) {
            1 -> listOfNotNull(parseShareMsg(this)?.let { UserMsgContent(it.spuid, it.name, it.icon) })
            in 2..4 -> parseOrderMsg(this)?.skulist.orEmpty()
                .map { UserMsgContent(it.spuid, it.spuname.orEmpty(), it.imgurl.orEmpty()) }
            else -> emptyList()
        }
        // Only text messages show their content; every other type shows its title.
        val text = if (type == 0) content else title
        // Only order types 2–4 carry the message id and commission. Others get an empty id and
        // commission -1.
        return UserMessage(text, goods, createtime.toLongOrZero(), if (type in 2..4) id.toString() else "",
            if (type in 2..4) allycommission else -1, 0, uid, 0)
    }
}
