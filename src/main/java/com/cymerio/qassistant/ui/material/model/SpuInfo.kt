/*
 * Basic spu data: id, name and turnurl.
 */
package com.cymerio.qassistant.ui.material.model

import androidx.annotation.Keep

/**
 * 商品信息
 */
@Keep
data class SpuInfo(
    val spuid: Int,
    val name: String,
    val turnurl: String
) {
    /**
     * First comma-separated entry; "a,b" gives "a".
     */
    val imageUrl: String
        get() = turnurl.split(",").first()
}
