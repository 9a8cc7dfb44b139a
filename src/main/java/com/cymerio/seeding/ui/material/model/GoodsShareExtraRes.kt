/*
 * Wraps a list of GoodsExtra entries; Keep preserves the class and its field through shrinking.
 */
package com.cymerio.seeding.ui.material.model

import androidx.annotation.Keep

@Keep
data class GoodsShareExtraRes(
    val extra: List<GoodsExtra>
)
