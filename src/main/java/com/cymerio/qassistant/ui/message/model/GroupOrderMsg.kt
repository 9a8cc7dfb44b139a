/*
 * Parsed order payload whose groupOrder getter copies its fields into a GroupOrder, replacing the
 * snapshot JSON with its first parsed SKU entry.
 */
package com.cymerio.qassistant.ui.message.model

import androidx.annotation.Keep
import com.cymerio.framework.json.GsonUtils

@Keep
data class GroupOrderMsg(
    val buyId:String,
    val sellerId:String,
    val role:Int,
    val skuNum:Int,
    val buyChannel:Int,
    val mi:Int,
    val award:Int,
    val snapshot:String,
    val orderId:String,
    val title:String
) {
    /**
     * A getter, so the snapshot is parsed again on each access.
     */
    val groupOrder:GroupOrder
    get() = GroupOrder(
        buyId= buyId,
        sellerId=sellerId,
        role=role,
        skuNum=skuNum,
        buyChannel=buyChannel,
        mi=mi,
        award=award,
        order=try {
            if (snapshot.isNotBlank()) {
                // An empty skulist gives null, as do blank or malformed snapshots.
                GsonUtils.instance.fromJson(snapshot, OrderMsgList::class.java).skulist.firstOrNull()
            } else null
        } catch (e: Exception) {
            null
        },
        orderId=orderId,
        title=title
    )

}
