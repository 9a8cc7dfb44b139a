/*
 * One page of recommended goods with their extra info, plus a hasMore flag and the lastCursor and
 * scrollId for fetching the next page.
 */
package com.cymerio.seeding.ui.material.model

import androidx.annotation.Keep

@Keep
data class PageRecRes(val hasMore: Int,   //是否继续翻页
                      val lastCursor: Long, //下次请求的cursor
                      val scrollId: String,
                      val spus: List<SpuSumInfo>,  //商品信息
                      val extra: List<GoodsExtra>,  //商品扩展信息
                      val day: Int  //天数
)
