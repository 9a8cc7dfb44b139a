/*
 * Request body carrying a list of spu ids; equals and hashCode both follow the array contents, so
 * two requests holding the same ids in the same order are equal.
 */
package com.cymerio.seeding.ui.material.repository

import androidx.annotation.Keep

@Keep
data class GoodsShareExtraReq(val spu_list:Array<Int>) {

    // Arrays are compared by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GoodsShareExtraReq

        if (!spu_list.contentEquals(other.spu_list)) return false

        return true
    }

    override fun hashCode(): Int {
        return spu_list.contentHashCode()
    }
}
