package com.cymerio.seeding.ui.material.model

import androidx.annotation.Keep

/**
 * @param id  福袋ID
 * @param spuId   商品spuId
 * @param image  福袋图片
 * @param until  截止时间(秒)
 * @param status  状态
 */
@Keep
data class LuckyBagInfo(val id: String,
                        val spuId: Int,
                        val image: String,
                        val until: String,
                        val status: Int,
                        val left: Int,
                        val self: Int) {

    //是否未过期
    fun checkUntilTime(): Boolean {
        // An empty until counts as expired; a non-numeric until throws NumberFormatException from
        // toLong.
        return if(until.isNotEmpty()) {
            val time = until.toLong()
            // until is in seconds, so current millis are divided by 1000; equal to now counts as
            // expired.
            time - System.currentTimeMillis() / 1000 > 0
        } else false
    }
}
