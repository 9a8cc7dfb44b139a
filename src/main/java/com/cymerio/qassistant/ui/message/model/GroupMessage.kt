/*
 * Wraps a converted group message with display-ready derived values; order-related properties fall
 * back to empty text or zero when detail or its order is absent.
 */
package com.cymerio.qassistant.ui.message.model

import com.cymerio.framework.lang.empty
import com.cymerio.framework.time.formatDateTime
import com.cymerio.qassistant.utils.formatPrice

data class GroupMessage(
    val msgId:Long,
    val msgType:Int,
    val groupId:Long,
    val uid:String,
    val nick:String,
    val avatar:String,
    val title:CharSequence,
    val detail: GroupOrder?,
    val timestamp:Long,
    val groupName:String
){
    fun hasOrder():Boolean = detail != null
    val skuAttr:String
    get() = detail?.order?.attr.run { if(this == "default") String.empty() else this?:"" }
    val spuId:Int
    get() = detail?.order?.spuid?:0
    val spuName:String
    get() = detail?.order?.spuname?:""
    val groupLabel:CharSequence
    get() = if(groupName.isEmpty()) String.empty() else String.format("【%s团队】", groupName)
    val timeText:CharSequence
    get() = formatDateTime(timestamp*1000)
    val imgUrl:String
    get() = detail?.order?.imgurl?:""

    val rewardText:String
    get() {
        val order = detail ?: return String.empty()
        val builder = StringBuilder()
        // Zero mi still shows, but award must be positive; with mi -1 and award 5 only the award
        // part appears, without a plus.
        if (order.mi >= 0) {
            builder.append("赚${formatPrice(order.mi)}")
        }
        if (order.award > 0) {
            if(builder.isNotEmpty()){
                builder.append("+")
            }
            builder.append("奖${formatPrice(order.award)}")
        }
        return builder.toString()
    }
}
