/*
 * Request data holding a list of spu ids.
 */
package com.cymerio.howugo.ui.goods.repository

import androidx.annotation.Keep

@Keep
data class GoodsSumReq(
    val spuidlist: List<Int>
)
