/*
 * Holds extras for one goods item and turns them into display values. Because heads is an array,
 * equals and hashCode are written by hand to compare its contents, and both ignore newgoods and
 * rec.
 */
package com.cymerio.seeding.ui.material.model

import androidx.annotation.Keep
import com.cymerio.component.share.RecData

@Keep
data class GoodsExtra(
    val spuid: Int,
    val agentid: Int,
    val count: Int,
    val heads: Array<String>,
    val newgoods: Int,
    val rec: RecData?
) {
    /**
     * Gives at most the first two heads; with five heads, only heads 0 and 1 are returned.
     */
    val headList: List<String>
        get() = if (heads.isEmpty()) { emptyList()
        } else {
            if (heads.size > 2) {
                heads.take(2)
            } else {
                heads.toList()
            }
        }

    val isRecommend: Boolean
        get() = agentid > 0

    /**
     * Only the exact value 1 counts as true.
     */
    val isTodayHotSale: Boolean
        get() = newgoods == 1

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GoodsExtra) return false
        if (spuid != other.spuid) return false
        if (agentid != other.agentid) return false
        if (count != other.count) return false
        if (!heads.contentEquals(other.heads)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = spuid
        result = 31 * result + agentid
        result = 31 * result + count
        result = 31 * result + heads.contentHashCode()
        return result
    }
}
