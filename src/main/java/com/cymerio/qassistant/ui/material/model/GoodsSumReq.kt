/*
 * Request body carrying the spu ids whose summaries are queried.
 */
package com.cymerio.qassistant.ui.material.model

import androidx.annotation.Keep

@Keep
data class GoodsSumReq(val spuidlist: List<Int>) // 商品列表
