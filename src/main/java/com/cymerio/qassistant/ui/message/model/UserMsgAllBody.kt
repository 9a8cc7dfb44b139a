/*
 * Holds every kind of message row in one flat type. Each builder copies the receiver, overwrites
 * the shared header fields from a MsgBody and fills the fields for its own kind, leaving the other
 * kinds' fields as the receiver had them. Callers start from a default instance, so unused fields
 * keep markers such as -1 or empty strings. createTime holds seconds as a string, which the two
 * time helpers parse.
 */
package com.cymerio.qassistant.ui.message.model

import androidx.annotation.Keep
import com.cymerio.framework.lang.empty
import com.cymerio.framework.time.formatTime
import kotlin.math.abs

//所有的消息数据都装在这个类
@Keep
data class UserMsgAllBody(
    /*消息基础信息*/
    var id: Int = -1,
    var type: Int = -1,//0.普通消息 1.分享链接 2下单 3付款 4酒水已上柜
    var uid: String = String.empty(),//联系人id
    var nick: String = String.empty(),//联系人昵称
    var avatar: String = String.empty(),//联系人头像
    var title: String = String.empty(),//联系人备注
    var createTime: String = String.empty(),//时间(秒)
    var content: String = String.empty(),//type=0 时为消息内容
    val allycommission: Int = 0,//分享利益单位分

    /*当type=1时有效*/
    var spuid: Int = -1,
    var name: String? = String.empty(),
    var icon: String? = String.empty(),

    /*当type=2或3或者4时有效*/
    var skuid: Int = -1,
    var spuname: String? = String.empty(),
    var imgurl: String? = String.empty(),
    var attr: String? = String.empty(),
    var price: Int = 0,
    var stock: Int = -1,


    ) {

    /**
     * Clears content and takes product fields from one order entry, while name and icon stay as
     * the receiver's, so on a default instance they remain empty.
     */
    fun buildOrderMsg(msgBody: MsgBody, orderMsgContent: OrderMsgContent): UserMsgAllBody {
        return this.copy(
            id = msgBody.id,
            type = msgBody.type,
            uid = msgBody.uid,

            nick = msgBody.nick,
            avatar = msgBody.avatar,
            title = msgBody.title,
            createTime = msgBody.createtime,
            content = "",

            allycommission = msgBody.allycommission,
            skuid = orderMsgContent.skuid,
            spuid = orderMsgContent.spuid,
            name = this.name,
            icon = this.icon,

            spuname = orderMsgContent.spuname,
            imgurl = orderMsgContent.imgurl,
            attr = orderMsgContent.attr,
            price = orderMsgContent.price,
            stock = orderMsgContent.stock

        )
    }

    /**
     * Takes spuid, name and icon from the parsed share content and clears content, while the order
     * fields stay as the receiver's.
     */
    fun buildShareMsg(msgBody: MsgBody, shareContent: ShareMsgContent): UserMsgAllBody {
        return this.copy(
            id = msgBody.id,
            type = msgBody.type,
            uid = msgBody.uid,

            nick = msgBody.nick,
            avatar = msgBody.avatar,
            title = msgBody.title,
            createTime = msgBody.createtime,
            content = "",

            allycommission = msgBody.allycommission,
            skuid = this.skuid,
            spuid = shareContent.spuid,
            name = shareContent.name,
            icon = shareContent.icon,

            spuname = this.spuname,
            imgurl = this.imgurl,
            attr = this.attr,
            price = this.price,
            stock = this.stock
        )
    }

    /**
     * Only this builder keeps the body's content, and all product fields stay as the receiver's.
     */
    fun buildTextMsg(msgBody: MsgBody): UserMsgAllBody {
        return this.copy(
            id = msgBody.id,
            type = msgBody.type,
            uid = msgBody.uid,

            nick = msgBody.nick,
            avatar = msgBody.avatar,
            title = msgBody.title,
            createTime = msgBody.createtime,
            content = msgBody.content,

            allycommission = msgBody.allycommission,
            skuid = this.skuid,
            spuid = this.spuid,
            name = this.name,
            icon = this.icon,

            spuname = this.spuname,
            imgurl = this.imgurl,
            attr = this.attr,
            price = this.price,
            stock = this.stock
        )
    }

    /**
     * Multiplies seconds into milliseconds before formatting, so "120" becomes 120000, and a
     * createTime that isn't a number throws NumberFormatException.
     */
    fun getMsgTime(): CharSequence = formatTime(createTime.toLong() * 1000)

    /**
     * Gives the gap in seconds regardless of order, so times 100 and 160 give 60 either way round.
     */
    fun getDiffSeconds(other: UserMsgAllBody): Int {
        return abs(createTime.toLong() - other.createTime.toLong()).toInt()
    }

}
